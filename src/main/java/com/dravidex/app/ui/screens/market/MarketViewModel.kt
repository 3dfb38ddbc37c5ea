/*
 * Drives the market screen: it keeps one MarketState flow, fills it from repositories for coins,
 * wallet balances, market status and candles, and keeps it live with realtime ticks plus a
 * 15-second candle poll. The init block starts every loader. A coin or interval change restarts
 * the candle load and the poll. The realtime collector starts once and reads currentCoinId on each
 * tick, so it follows coin changes. Orders go from requestOrder's checks to a confirm dialog, then
 * confirmOrder builds a Position at the current price and opens it.
 */
package com.dravidex.app.ui.screens.market

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravidex.app.data.realtime.BiquoteRealtimeSource
import com.dravidex.app.domain.model.Coin
import com.dravidex.app.domain.model.KlineInterval
import com.dravidex.app.domain.model.Position
import com.dravidex.app.domain.model.TradeDirection
import com.dravidex.app.domain.model.WalletType
import com.dravidex.app.domain.repository.CoinRepository
import com.dravidex.app.domain.repository.ConfigRepository
import com.dravidex.app.domain.repository.PositionRepository
import com.dravidex.app.domain.repository.UserRepository
import com.dravidex.app.domain.repository.VkWalletRepository
import com.dravidex.app.domain.repository.WalletRepository
import com.dravidex.app.ui.i18n.L10n
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MarketViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val coinRepository: CoinRepository,
    private val userRepository: UserRepository,
    private val walletRepository: WalletRepository,
    private val positionRepository: PositionRepository,
    private val vkWalletRepository: VkWalletRepository,
    private val configRepository: ConfigRepository,
    private val realtimeSource: BiquoteRealtimeSource
) : ViewModel() {

    /**
     * Every write replaces the whole snapshot through copy on the latest value. Fields a coroutine
     * did not touch therefore keep whatever other writers set in the meantime.
     */
    private val _state = MutableStateFlow(MarketState())
    val state: StateFlow<MarketState> = _state.asStateFlow()

    // ─── Internal ───
    private var currentCoinId = savedStateHandle.get<String>("coinId") ?: MarketState.DEFAULT_COIN_ID
    private var realtimeJob: Job? = null
    private var klineJob: Job? = null
    private var klineCorrectionJob: Job? = null
    /**
     * This flag means only one tick collector ever exists. Later observeRealtime calls, such as
     * the one in switchCoin, return at once.
     */
    private var realtimeStarted = false

    /**
     * Candles and market status are first requested for the saved or default coin id, before the
     * coin list arrives. If loadCoinList then picks a different coin, it requests both again.
     */
    init {
        loadCoinList()
        loadWalletBalance()
        loadMarketStatus()
        loadKlines(_state.value.selectedInterval)
        observeRealtime()
        startKlineCorrection()
    }

    // ═════════════════════════════════════════════════════════
    // Coin list
    // ═════════════════════════════════════════════════════════

    private fun loadCoinList() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoadingCoins = true)
            coinRepository.getMarkets()
                .onSuccess { coins ->
                    // Exclude the "vickoin" market
                    val filtered = coins.filter { it.id != "vickoin" }
                    // If the saved coinId is missing from the list or is the excluded market, the
                    // first coin is used instead, with its own chart and market status. An empty
                    // list leaves selectedCoin null and prices at 0.0.
                    val selected = filtered.firstOrNull { it.id == currentCoinId }
                        ?: filtered.firstOrNull()
                    // This only runs when the saved id was missing from the list or was the
                    // excluded market. For example, a saved id that is absent picks the first coin
                    // and reloads its candles and status.
                    if (selected != null && selected.id != currentCoinId) {
                        currentCoinId = selected.id
                        loadKlines(_state.value.selectedInterval)
                        loadMarketStatus()
                    }
                    // The session start is seeded with the listed price. The first tick then
                    // measures session change against it, and the listed 24h change shows until
                    // that tick arrives.
                    _state.value = _state.value.copy(
                        isLoadingCoins = false,
                        coins = filtered,
                        selectedCoin = selected,
                        currentPrice = selected?.currentPrice ?: 0.0,
                        priceChangePercentage24h = selected?.priceChangePercentage24h ?: 0.0,
                        sessionStartPrice = selected?.currentPrice ?: 0.0,
                        sessionChangePercentage = selected?.priceChangePercentage24h ?: 0.0
                    )
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(isLoadingCoins = false, loadError = error.message)
                }
        }
    }

    /**
     * Picking the coin already shown does nothing, so its candles are not cleared or refetched.
     */
    fun switchCoin(coin: Coin) {
        if (coin.id == currentCoinId) return
        currentCoinId = coin.id
        // Candles are cleared so the old coin's series is never drawn under the new price. Ticks
        // leave an empty series alone until loadKlines fills it.
        _state.value = _state.value.copy(
            selectedCoin = coin,
            currentPrice = coin.currentPrice,
            priceChangePercentage24h = coin.priceChangePercentage24h ?: 0.0,
            sessionStartPrice = coin.currentPrice,
            sessionChangePercentage = coin.priceChangePercentage24h ?: 0.0,
            klines = emptyList(),
            isLoadingKlines = true
        )
        loadKlines(_state.value.selectedInterval)
        // This call is a no-op after init. It stays here so ticks still start if they were never
        // started.
        observeRealtime()
        startKlineCorrection()
        loadMarketStatus()
    }

    // ═════════════════════════════════════════════════════════
    // Wallet
    // ═════════════════════════════════════════════════════════

    fun loadWalletBalance() {
        viewModelScope.launch {
            // With no signed-in user nothing is written, and balances keep their previous values.
            val user = userRepository.getCurrentUser() ?: return@launch
            val realWallet = walletRepository.getWallet(user.id, WalletType.REAL)
            val demoWallet = walletRepository.getWallet(user.id, WalletType.DEMO)

            // A wallet that comes back null shows as 0.0.
            _state.value = _state.value.copy(
                realBalance = realWallet?.balance ?: 0.0,
                demoBalance = demoWallet?.balance ?: 0.0
            )

            // The available amount arrives as text. Text that does not parse shows 0.0, and a
            // failed call leaves the old VK balance.
            vkWalletRepository.getInfo()
                .onSuccess { info ->
                    _state.value = _state.value.copy(
                        vkBalance = info.vkAvailable.toDoubleOrNull() ?: 0.0
                    )
                }
        }
    }

    fun loadMarketStatus() {
        // An answer that lands after a coin change belongs to the old coin and is dropped.
        val coinId = currentCoinId
        viewModelScope.launch {
            configRepository.getMarketStatus(coinId, force = true)
                .onSuccess { detail ->
                    if (coinId != currentCoinId) return@onSuccess
                    // A blank reason while trading is blocked is replaced with the localized
                    // paused message, so the user always sees some text.
                    _state.value = _state.value.copy(
                        canTrade = detail.canTrade,
                        tradeBlockReason = if (detail.canTrade) null
                        else detail.reason.ifBlank { L10n.t("market_trading_paused") }
                    )
                }
                .onFailure {
                    // On error, don't block trading — default to open
                    _state.value = _state.value.copy(canTrade = true, tradeBlockReason = null)
                }
        }
    }

    // ═════════════════════════════════════════════════════════
    // Kline
    // ═════════════════════════════════════════════════════════

    private fun loadKlines(interval: KlineInterval) {
        // Cancelling the previous load stops a slower answer for an old coin or interval from
        // overwriting the new series.
        klineJob?.cancel()
        klineJob = viewModelScope.launch {
            _state.value = _state.value.copy(isLoadingKlines = true)
            // The coin id is read when the request starts, and up to 300 candles are asked for.
            coinRepository.getKlines(currentCoinId, interval.value, 300)
                .onSuccess { klines ->
                    _state.value = _state.value.copy(klines = klines, isLoadingKlines = false)
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(isLoadingKlines = false, loadError = error.message)
                }
        }
    }

    fun selectInterval(interval: KlineInterval) {
        // Re-selecting the current interval skips both the reload and the poll restart.
        if (interval == _state.value.selectedInterval) return
        _state.value = _state.value.copy(selectedInterval = interval)
        loadKlines(interval)
        // The poll is restarted with the new interval. Otherwise it would keep merging candles of
        // the old timeframe into the new series.
        startKlineCorrection(interval)
    }

    // ═════════════════════════════════════════════════════════
    // Realtime quotes
    // ═════════════════════════════════════════════════════════

    private fun observeRealtime() {
        if (realtimeStarted) return
        realtimeStarted = true
        realtimeJob = viewModelScope.launch {
            // Each snapshot maps coin ids to quotes. Snapshots without the current coin are
            // skipped entirely.
            realtimeSource.ticks.collect { snapshot ->
                val quote = snapshot[currentCoinId] ?: return@collect
                // A zero start price, for example after an empty coin list, adopts the first
                // tick's mid as the session start.
                val start = if (_state.value.sessionStartPrice <= 0.0) {
                    quote.mid
                } else {
                    _state.value.sessionStartPrice
                }
                // Example: start 100.0 and mid 101.5 give 1.5%. When both are zero the 24h figure
                // is reused to avoid dividing by zero.
                val sessionPct = if (start > 0.0) {
                    ((quote.mid - start) / start) * 100.0
                } else {
                    _state.value.priceChangePercentage24h
                }

                var embeddedKlines = _state.value.klines
                if (embeddedKlines.isNotEmpty()) {
                    val last = embeddedKlines.last()
                    // The last candle is only rebuilt when the close moves by at least 1e-9, which
                    // saves a list copy on repeated equal ticks.
                    if (!(abs(last.close - quote.mid) < 1e-9)) {
                        // Only the last candle changes, and high and low only widen. For example,
                        // high 105, low 100 and mid 106 give high 106 and close 106. New candles
                        // are never added here; the poll adds them.
                        embeddedKlines = embeddedKlines.dropLast(1) +
                            last.copy(high = max(last.high, quote.mid), low = min(last.low, quote.mid), close = quote.mid)
                    }
                }

                _state.value = _state.value.copy(
                    currentPrice = quote.mid,
                    priceChangePercentage24h = quote.dayDiffPercent,
                    sessionStartPrice = start,
                    sessionChangePercentage = sessionPct,
                    klines = embeddedKlines
                )
            }
        }
    }

    /**
     * Reconcile the currently-charted candle series with OHLC from the
     * repository. The latest candles are polled every 15 seconds for the selected
     * timeframe; realtime ticks continue to update the last in-memory candle
     * (see [observeRealtime]) without adding client-only rows.
     */
    private fun startKlineCorrection(interval: KlineInterval = _state.value.selectedInterval) {
        // Only one poll loop runs at a time. It is replaced on every coin or interval change.
        klineCorrectionJob?.cancel()
        klineCorrectionJob = viewModelScope.launch {
            // The loop runs until the job is cancelled, and the first fetch comes 15 seconds after
            // start. A failed fetch is ignored and the loop goes on.
            while (true) {
                delay(KLINE_CORRECTION_MS)
                // currentCoinId is read on each pass, so after a coin switch the poll fetches the
                // new coin's 5 latest candles.
                coinRepository.getKlines(currentCoinId, interval.value, 5)
                    .onSuccess { latest ->
                        if (latest.isEmpty()) return@onSuccess
                        val existing = _state.value.klines.toMutableList()
                        // An empty chart, such as after a failed first load, triggers a full
                        // reload rather than a merge of only 5 rows.
                        if (existing.isEmpty()) {
                            loadKlines(interval)
                            return@onSuccess
                        }
                        for (k in latest) {
                            // A candle matched by openTime takes the repository's OHLC over any
                            // tick-patched values. An unmatched candle is kept only if it is newer
                            // than the last one, so gaps in older history are never filled.
                            val idx = existing.indexOfLast { it.openTime == k.openTime }
                            if (idx >= 0) {
                                existing[idx] = k
                            } else if (k.openTime > existing.last().openTime) {
                                existing.add(k)
                            }
                        }
                        _state.value = _state.value.copy(klines = existing)
                    }
            }
        }
    }

    // ═════════════════════════════════════════════════════════
    // Trade
    // ═════════════════════════════════════════════════════════

    fun selectWalletType(type: WalletType) {
        // Setters store input as given. Checks happen only in requestOrder.
        _state.value = _state.value.copy(selectedWalletType = type)
    }

    fun selectDirection(direction: TradeDirection) {
        _state.value = _state.value.copy(selectedDirection = direction)
    }

    fun selectDuration(duration: Int) {
        _state.value = _state.value.copy(selectedDuration = duration)
    }

    fun setTradeAmount(amount: String) {
        _state.value = _state.value.copy(tradeAmount = amount)
    }

    /** Step 1: validate amount, coin and market status, then show the confirm dialog */
    fun requestOrder() {
        // Text such as "abc" parses to null, and "0" or negatives are rejected. Both show the same
        // message.
        val amount = _state.value.tradeAmount.toDoubleOrNull()
        if (amount == null || amount <= 0) {
            _state.value = _state.value.copy(orderMessage = L10n.t("wallet_err_valid_amount"))
            return
        }
        if (_state.value.selectedCoin == null) {
            _state.value = _state.value.copy(orderMessage = L10n.t("market_loading_wait"))
            return
        }
        // A blocked market shows its stored reason, or the paused text when that reason is null.
        if (!_state.value.canTrade) {
            _state.value = _state.value.copy(
                orderMessage = _state.value.tradeBlockReason ?: L10n.t("market_trading_paused")
            )
            return
        }
        // Clearing orderMessage here removes a stale error while the dialog is open.
        _state.value = _state.value.copy(showConfirmDialog = true, orderMessage = null)
    }

    /** Dismiss the confirm dialog without placing */
    fun dismissConfirmDialog() {
        _state.value = _state.value.copy(showConfirmDialog = false)
    }

    /** Step 2: user confirms in dialog → place the order */
    fun confirmOrder() {
        // The dialog closes first, so it does not stay on screen while the order is being sent.
        _state.value = _state.value.copy(showConfirmDialog = false)
        placeOrder()
    }

    private fun placeOrder() {
        // The amount is parsed again because it may have changed since requestOrder. If it no
        // longer parses, nothing happens and no message is shown.
        val amount = _state.value.tradeAmount.toDoubleOrNull() ?: return
        val coin = _state.value.selectedCoin ?: return

        viewModelScope.launch {
            val user = userRepository.getCurrentUser()
            // The login check comes before isPlacingOrder is set, so a missing user never leaves
            // the progress state on.
            if (user == null) {
                _state.value = _state.value.copy(orderMessage = L10n.t("market_login_required"))
                return@launch
            }

            _state.value = _state.value.copy(isPlacingOrder = true, orderMessage = null)

            // Price, duration and wallet are read when the coroutine runs. The same price becomes
            // both the open and current price of the position.
            val currentPrice = _state.value.currentPrice
            val duration = _state.value.selectedDuration
            val walletType = _state.value.selectedWalletType

            // Expiry = now + duration seconds
            val expiryMs = System.currentTimeMillis() + duration * 1000L

            val position = Position(
                userId = user.id,
                walletType = walletType,
                coinId = coin.id,
                coinName = coin.name,
                coinSymbol = coin.symbol,
                direction = _state.value.selectedDirection,
                amount = amount,
                openPrice = currentPrice,
                currentPrice = currentPrice,
                expireTime = expiryMs,
                duration = duration
            )

            // On success the amount field empties, tradeSuccess is raised for the UI, and balances
            // are fetched again to show the stake.
            positionRepository.openPosition(position)
                .onSuccess {
                    _state.value = _state.value.copy(
                        isPlacingOrder = false,
                        tradeAmount = "",
                        tradeSuccess = true
                    )
                    loadWalletBalance()
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(
                        isPlacingOrder = false,
                        orderMessage = error.message ?: L10n.t("market_order_failed")
                    )
                }
        }
    }

    /**
     * Each job is cancelled explicitly, even though viewModelScope is also cancelled when the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        realtimeJob?.cancel()
        klineJob?.cancel()
        klineCorrectionJob?.cancel()
    }

    /**
     * The UI calls this after reacting to tradeSuccess, so the same success is not handled twice.
     */
    fun clearTradeSuccess() {
        _state.value = _state.value.copy(tradeSuccess = false)
    }

    fun clearTradeError() {
        _state.value = _state.value.copy(orderMessage = null)
    }

    /**
     * 15_000 ms is both the poll period and the delay before the first poll.
     */
    private companion object {
        /** OHLC reconciliation polling interval — 15s for live candle updates. */
        const val KLINE_CORRECTION_MS = 15_000L
    }
}
