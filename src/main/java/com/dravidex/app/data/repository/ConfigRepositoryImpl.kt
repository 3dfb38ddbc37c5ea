/*
 * Fetches project rules, the app version and per-coin market status from BackendApi, and turns
 * each response into a Result. Each call checks both the HTTP status and the body's success flag,
 * then parses the body's data with Gson into a DTO type. The app version and market status are
 * kept in memory and reused unless force is set, while rules are fetched every time. Errors become
 * Result.failure carrying the server's msg or a localized fallback.
 */
package com.dravidex.app.data.repository

import com.dravidex.app.data.remote.api.BackendApi
import com.dravidex.app.data.remote.dto.AppVersionDto
import com.dravidex.app.data.remote.dto.MarketStatusDto
import com.dravidex.app.data.remote.dto.RuleDto
import com.dravidex.app.domain.model.AppVersion
import com.dravidex.app.domain.repository.ConfigRepository
import com.dravidex.app.ui.i18n.L10n
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConfigRepositoryImpl @Inject constructor(
    private val backendApi: BackendApi
) : ConfigRepository {

    /**
     * Last version that was fetched and mapped successfully; it is Volatile so a write from one
     * thread is seen by later callers on other threads.
     */
    @Volatile private var cachedAppVersion: AppVersion? = null
    /**
     * Market status keyed by coinId, so forcing one coin refreshes only that coin's entry.
     */
    private val cachedMarketStatus = ConcurrentHashMap<String, MarketStatusDto>()

    override suspend fun getProjectRules(type: String): Result<List<RuleDto>> = try {
        val response = backendApi.getProjectRules(type)
        if (response.isSuccessful && response.body()?.isSuccess == true) {
            // A successful body whose data is null yields an empty list rather than a failure.
            val rules = response.body()?.let { body ->
                val listType = object : TypeToken<List<RuleDto>>() {}.type
                body.data?.let { Gson().fromJson<List<RuleDto>>(it, listType) } ?: emptyList()
            } ?: emptyList()
            Result.success(rules)
        } else {
            // Thrown only to be caught below, so HTTP errors, success=false and network exceptions
            // all end as Result.failure.
            throw Exception(response.body()?.msg ?: L10n.t("common_load_failed"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    override suspend fun getAppVersion(force: Boolean): Result<AppVersion> {
        // Returns early without a network call when a version is cached and force is false.
        cachedAppVersion?.let { if (!force) return Result.success(it) }
        return try {
            val response = backendApi.getAppVersion()
            if (response.isSuccessful && response.body()?.isSuccess == true) {
                val data = response.body()?.let { body ->
                    val dtoType = object : TypeToken<AppVersionDto>() {}.type
                    body.data?.let { Gson().fromJson<AppVersionDto>(it, dtoType) }
                } ?: throw Exception(L10n.t("common_load_failed"))
                // Only a successfully mapped version is cached, so a failure leaves any earlier
                // cached value in place.
                Result.success(data.toDomain().also { cachedAppVersion = it })
            } else {
                throw Exception(response.body()?.msg ?: L10n.t("common_load_failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getMarketStatus(coinId: String, force: Boolean): Result<MarketStatusDto> {
        cachedMarketStatus[coinId]?.let { if (!force) return Result.success(it) }
        return try {
            val response = backendApi.getMarketStatus(coinId)
            if (response.isSuccessful && response.body()?.isSuccess == true) {
                val data = response.body()?.let { body ->
                    val dtoType = object : TypeToken<MarketStatusDto>() {}.type
                    body.data?.let { Gson().fromJson<MarketStatusDto>(it, dtoType) }
                } ?: throw Exception(L10n.t("common_load_failed"))
                Result.success(data.also { cachedMarketStatus[coinId] = it })
            } else {
                throw Exception(response.body()?.msg ?: L10n.t("common_load_failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
