/*
 * Implements the coin repository on a backend REST API, turning its wrapped replies into domain
 * coins, prices and candles. Each call checks the HTTP status, a non-null body and the body's own
 * success flag before it parses the body's data field with Gson into DTOs. The market list takes
 * two requests: first the list itself, then one batched price request for every listed id, whose
 * prices and 24h changes overwrite the listed ones. Public methods report errors as Result.failure
 * with localized messages, while the private helpers either turn errors into empty values or let
 * them propagate.
 */
package com.dravidex.app.data.repository

import com.dravidex.app.data.remote.api.BackendApi
import com.dravidex.app.data.remote.dto.KlineDto
import com.dravidex.app.data.remote.dto.MarketDto
import com.dravidex.app.data.remote.dto.PriceItemDto
import com.dravidex.app.data.remote.dto.PricesDto
import com.dravidex.app.domain.model.Coin
import com.dravidex.app.domain.model.Kline
import com.dravidex.app.domain.repository.CoinPriceInfo
import com.dravidex.app.domain.repository.CoinRepository
import com.dravidex.app.ui.i18n.L10n
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CoinRepositoryImpl @Inject constructor(
    private val backendApi: BackendApi
) : CoinRepository {

    // ─── Market List ────────────────────────────────────────────────────────────
    override suspend fun getMarkets(): Result<List<Coin>> = try {
        val coins = fetchCoinsFromBackend()
        // fetchCoinsFromBackend returns an empty list for every kind of failure, so the real cause
        // is lost here and a generic backend-failed message is returned instead.
        if (coins.isEmpty()) {
            Result.failure(Exception(L10n.t("repo_backend_failed")))
        } else {
            // For example, coins "a" and "b" give the ids string "a,b", so all prices arrive in
            // one request.
            val ids    = coins.joinToString(",") { it.id }
            val prices = fetchPricesFromBackend(ids)
            // Apply live prices and 24h change to each coin
            val enriched = coins.map { coin ->
                val item = prices[coin.id]
                // Coins absent from the price map keep the price and change from the market list.
                // When the price request fails and yields an empty map, every coin keeps its
                // listed values.
                if (item != null) coin.copy(
                    currentPrice             = item.price,
                    priceChangePercentage24h = item.change24h
                ) else coin
            }
            Result.success(enriched)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Loads the market list; any failure yields an empty list. */
    private suspend fun fetchCoinsFromBackend(): List<Coin> = try {
        val response = backendApi.getMarketList()
        val body = response.body()
        // A non-2xx status, a missing body and a body whose own success flag is false are all
        // treated alike as failure.
        if (!response.isSuccessful || body == null || !body.isSuccess) {
            emptyList()
        } else {
            // The TypeToken keeps the generic element type at runtime, so Gson builds MarketDto
            // objects rather than untyped maps.
            val type = object : TypeToken<List<MarketDto>>() {}.type
            // A null data field gives an empty list, which getMarkets then reports as a failure.
            val dtos: List<MarketDto> = body.data?.let { Gson().fromJson(it, type) } ?: emptyList()
            dtos.map { dto ->
                Coin(
                    id                       = dto.coinId,
                    symbol                   = dto.symbol.uppercase(),
                    name                     = dto.name,
                    image                    = dto.image,
                    currentPrice             = dto.currentPrice,
                    marketCap                = dto.marketCap,
                    totalVolume              = dto.totalVolume,
                    priceChangePercentage24h = dto.priceChangePercentage24h
                )
            }
        }
    } catch (_: Exception) {
        emptyList()
    }

    /** Loads prices for the comma-separated ids; any failure yields an empty map. */
    private suspend fun fetchPricesFromBackend(ids: String): Map<String, PriceItemDto> = try {
        val response = backendApi.getPrices(ids)
        val body = response.body()
        if (!response.isSuccessful || body == null || !body.isSuccess) {
            emptyMap()
        } else {
            val type = object : TypeToken<PricesDto>() {}.type
            val pricesDto: PricesDto? = body.data?.let { Gson().fromJson(it, type) }
            // A response whose data lacks a prices object also yields an empty map, which looks
            // the same as a failed request to the caller.
            pricesDto?.prices ?: emptyMap()
        }
    } catch (_: Exception) {
        emptyMap()
    }

    // ─── Single Coin Price ──────────────────────────────────────────────────────
    override suspend fun getCoinPrice(coinId: String): Result<Double> {
        // Exceptions from fetchPriceItem return early as a failure. A null item, from a
        // non-success reply or a coin missing from the reply, becomes a not-found message that
        // names coinId.
        val item = try { fetchPriceItem(coinId) } catch (e: Exception) { return Result.failure(e) }
        return if (item != null) {
            Result.success(item.price)
        } else {
            Result.failure(Exception(L10n.t("repo_price_not_found", coinId)))
        }
    }

    override suspend fun getCoinPriceWithChange(coinId: String): Result<CoinPriceInfo> {
        val item = try { fetchPriceItem(coinId) } catch (e: Exception) { return Result.failure(e) }
        return if (item != null) {
            Result.success(CoinPriceInfo(item.price, item.change24h))
        } else {
            Result.failure(Exception(L10n.t("repo_price_not_found", coinId)))
        }
    }

    /**
     * Batch fetch multiple coin prices via backend REST API.
     */
    override suspend fun getCoinPrices(coinIds: List<String>): Result<Map<String, Double>> {
        return try {
            // Unlike getMarkets, a non-success reply here is a failure rather than a fallback to
            // listed values.
            val ids      = coinIds.joinToString(",")
            val response = backendApi.getPrices(ids)
            val body = response.body()
            if (!response.isSuccessful || body == null || !body.isSuccess) {
                Result.failure(Exception(L10n.t("repo_backend_failed")))
            } else {
                val type = object : TypeToken<PricesDto>() {}.type
                val pricesDto: PricesDto? = body.data?.let { Gson().fromJson(it, type) }
                val prices = pricesDto?.prices ?: emptyMap()
                // A successful reply that carries no prices also counts as a failure.
                if (prices.isEmpty()) {
                    Result.failure(Exception(L10n.t("repo_prices_empty")))
                } else {
                    // Only the price is kept and the 24h change is dropped. Ids the backend omits
                    // are simply absent from the returned map.
                    Result.success(prices.mapValues { it.value.price })
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Fetches the price item of a single coin, or null if the backend has none. */
    private suspend fun fetchPriceItem(coinId: String): PriceItemDto? {
        // Nothing here catches exceptions; getCoinPrice and getCoinPriceWithChange turn network or
        // parsing errors into Result.failure.
        val response = backendApi.getPrices(coinId)
        val body = response.body()
        return if (!response.isSuccessful || body == null || !body.isSuccess) {
            null
        } else {
            val type = object : TypeToken<PricesDto>() {}.type
            val pricesDto: PricesDto? = body.data?.let { Gson().fromJson(it, type) }
            // Returns null when the reply succeeds but has no entry under the exact coinId that
            // was sent.
            pricesDto?.prices?.get(coinId)
        }
    }

    // ─── K-Lines ────────────────────────────────────────────────────────────────
    override suspend fun getKlines(
        coinId: String,
        interval: String,
        limit: Int
    ): Result<List<Kline>> = try {
        // One request returns every candle for the coin, interval and limit.
        val response = backendApi.getKlines(coinId, interval, limit)
        val body = response.body()
        if (!response.isSuccessful || body == null || !body.isSuccess) {
            Result.failure(Exception(L10n.t("repo_backend_failed")))
        } else {
            val type = object : TypeToken<List<KlineDto>>() {}.type
            val dtos: List<KlineDto> = body.data?.let { Gson().fromJson(it, type) } ?: emptyList()
            if (dtos.isEmpty()) {
                // An empty candle list is a failure whose message names coinId.
                Result.failure(Exception(L10n.t("repo_klines_empty", coinId)))
            } else {
                // dto.time is multiplied by 1000, so 60 becomes 60000. openTime and closeTime both
                // get this same value, so each candle's close time equals its open time.
                Result.success(dtos.map { dto ->
                    Kline(
                        openTime  = dto.time * 1000L,
                        open      = dto.open,
                        high      = dto.high,
                        low       = dto.low,
                        close     = dto.close,
                        volume    = dto.volume,
                        closeTime = dto.time * 1000L
                    )
                })
            }
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
