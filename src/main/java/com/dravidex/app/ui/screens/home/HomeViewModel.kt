/*
 * Drives the home screen by merging several asynchronous sources into one HomeState flow. The
 * constructor launches one-shot loads of user, wallet, coin, sign-in and rule data. It then starts
 * three long-running jobs: a realtime price collector, a 15-second wallet and sign-in poll, and a
 * 1-second ticker that re-estimates today's VK profit from the current state. Each writer replaces
 * _state.value with a copy that changes only its own fields, so results arriving in any order
 * leave each other's fields intact. The estimate depends on todaySigned and the principal fields,
 * so every loader that updates them calls recomputeLive right away.
 */
package com.dravidex.app.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravidex.app.data.realtime.BiquoteRealtimeSource
import com.dravidex.app.data.repository.UserRepositoryImpl
import com.dravidex.app.domain.repository.CoinRepository
import com.dravidex.app.domain.repository.ConfigRepository
import com.dravidex.app.domain.repository.VkWalletRepository
import com.dravidex.app.ui.i18n.L10n
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/** 默认 Banner 列表（颜色为 ARGB 值）。 */
val defaultBanners: List<BannerItem> = listOf(
    BannerItem(1, L10n.t("home_banner_newbie_title"), L10n.t("home_banner_newbie_sub"), listOf(0xFFFF6B6B, 0xFFFF8E53)),
    BannerItem(2, L10n.t("home_banner_contest_title"), L10n.t("home_banner_contest_sub"), listOf(0xFF667EEA, 0xFF764BA2)),
    BannerItem(3, L10n.t("home_banner_finance_title"), L10n.t("home_banner_finance_sub"), listOf(0xFF11998E, 0xFF38EF7D))
)

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val coinRepository: CoinRepository,
    private val userRepository: UserRepositoryImpl,
    private val vkWalletRepository: VkWalletRepository,
    private val configRepository: ConfigRepository,
    private val realtimeSource: BiquoteRealtimeSource
) : ViewModel() {

    // Each update reads and writes this value without suspending in between, and viewModelScope
    // runs on the main dispatcher, so concurrent loaders do not overwrite each other's fields.
    private val _state = MutableStateFlow(HomeState())
    val state: StateFlow<HomeState> = _state.asStateFlow()

    // Each start function cancels its previous job before launching, so calling it again replaces
    // the loop instead of running two.
    private var autoRefreshJob: Job? = null
    private var profitTickerJob: Job? = null
    private var realtimePriceJob: Job? = null

    init {
        loadUserData()
        loadCoins()
        loadSignState()
        loadRules()
        observeRealtimePrices()
        startAutoRefresh()
        // 本地 1s 估算收益 tick
        startProfitTicker()
    }

    // Publishes the user first, then parses the wallet info; numeric strings that fail to parse
    // become 0.0. If getInfo fails, the balances keep their previous values.
    private fun loadUserData() {
        viewModelScope.launch {
            val user = userRepository.getCurrentUser()
            _state.value = _state.value.copy(user = user)
            // 从 getInfo 读 VK 数据
            vkWalletRepository.getInfo().onSuccess { dto ->
                val available = dto.available.toDoubleOrNull() ?: 0.0
                val demoBalance = dto.demoBalance.toDoubleOrNull() ?: 0.0
                val vkPrice = dto.vkPrice
                val vkAvailable = dto.vkAvailable.toDoubleOrNull() ?: 0.0
                val vkPrincipal = dto.vkPrincipal.toDoubleOrNull() ?: 0.0
                val vkPromotionPrincipal = dto.vkPromotionPrincipal.toDoubleOrNull() ?: 0.0
                val vkPrincipalIn = dto.vkPrincipalIn.toDoubleOrNull() ?: 0.0
                val vkProfitToday = dto.vkProfitToday.toDoubleOrNull() ?: 0.0
                val vkProfitTotal = dto.vkProfitTotal.toDoubleOrNull() ?: 0.0
                _state.value = _state.value.copy(
                    realBalance = available,
                    demoBalance = demoBalance,
                    vkPrice = vkPrice,
                    vkAvailable = vkAvailable,
                    vkPrincipal = vkPrincipal,
                    vkPromotionPrincipal = vkPromotionPrincipal,
                    vkPrincipalIn = vkPrincipalIn,
                    vkProfitToday = vkProfitToday,
                    vkProfitTotal = vkProfitTotal
                )
                // 立即触发一次 live 估算（不等 ticker 第一次 tick）
                recomputeLive()
            }
        }
    }

    // Public so the screen can retry; each attempt clears the error. On failure the previous coin
    // list stays, and error holds the exception message or a localized fallback.
    fun loadCoins() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)
            coinRepository.getMarkets()
                .onSuccess { coins ->
                    val filtered = coins.filter { it.id != "vickoin" }
                    _state.value = _state.value.copy(
                        isLoading = false,
                        coins = filtered,
                        lastUpdateTime = System.currentTimeMillis()
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = e.message ?: L10n.t("common_load_failed")
                    )
                }
        }
    }

    /**
     * 订阅实时价格推送。
     * 每次收到批量更新就刷新本地 coins 的 price + change24h，立即反映到 UI。
     */
    private fun observeRealtimePrices() {
        realtimePriceJob?.cancel()
        realtimePriceJob = viewModelScope.launch {
            // debounce passes a batch only after 500 ms go by with no newer one, so a burst
            // collapses to its last batch.
            realtimeSource.ticks
                .debounce(500) // 粘合高频推送防止 UI 抖动
                .collect { byPair ->
                    val current = _state.value.coins
                    // A batch that arrives before loadCoins has filled the list is skipped.
                    if (current.isEmpty()) return@collect
                    val updated = current.map { coin ->
                        val tick = byPair[coin.id] ?: return@map coin
                        coin.copy(
                            currentPrice = tick.mid,
                            priceChangePercentage24h = tick.dayDiffPercent
                        )
                    }
                    _state.value = _state.value.copy(
                        coins = updated,
                        lastUpdateTime = System.currentTimeMillis()
                    )
                }
        }
    }

    private fun startAutoRefresh() {
        autoRefreshJob?.cancel()
        autoRefreshJob = viewModelScope.launch {
            // counter counts completed 15-second cycles, and the sign-in state is reloaded on
            // every even count: about every 30 seconds, first at 30 s after start.
            var counter = 0
            while (true) {
                kotlinx.coroutines.delay(15_000)
                // 每 15 秒刷新 VK 数据与余额
                vkWalletRepository.getInfo().onSuccess { dto ->
                    val available = dto.available.toDoubleOrNull() ?: 0.0
                    val demoBalance = dto.demoBalance.toDoubleOrNull() ?: 0.0
                    val vkPrice = dto.vkPrice
                    val vkAvailable = dto.vkAvailable.toDoubleOrNull() ?: 0.0
                    val vkPrincipal = dto.vkPrincipal.toDoubleOrNull() ?: 0.0
                    val vkPromotionPrincipal = dto.vkPromotionPrincipal.toDoubleOrNull() ?: 0.0
                    val vkPrincipalIn = dto.vkPrincipalIn.toDoubleOrNull() ?: 0.0
                    val vkProfitToday = dto.vkProfitToday.toDoubleOrNull() ?: 0.0
                    val vkProfitTotal = dto.vkProfitTotal.toDoubleOrNull() ?: 0.0
                    _state.value = _state.value.copy(
                        realBalance = available,
                        demoBalance = demoBalance,
                        vkPrice = vkPrice,
                        vkAvailable = vkAvailable,
                        vkPrincipal = vkPrincipal,
                        vkPromotionPrincipal = vkPromotionPrincipal,
                        vkPrincipalIn = vkPrincipalIn,
                        vkProfitToday = vkProfitToday,
                        vkProfitTotal = vkProfitTotal
                    )
                    recomputeLive()
                }
                // 每 30 秒刷新签到状态（~2 tick）
                counter++
                if (counter % 2 == 0) {
                    loadSignState()
                }
            }
        }
    }

    /** 本地公式计算当前时刻的"截至此刻"收益（仅用于 UI 展示，从 0 点到此刻） */
    private fun computeLiveTodayProfit(): Double {
        // Returns 0 unless the user has signed today, the principal is positive, and total profit
        // has not yet reached a positive vkPrincipalIn. Otherwise it spreads 0.5% of vkPrincipal
        // plus vkPromotionPrincipal linearly over the local day. With a principal of 1000 the
        // daily reward is 5.0, and at 12:00:00 the result is 43200 / 86400 × 5.0 = 2.5.
        val s = _state.value
        if (!s.todaySigned) return 0.0
        val principal = s.vkPrincipal + s.vkPromotionPrincipal
        if (principal <= 0.0) return 0.0
        // Example: with vkPrincipalIn 200 and vkProfitTotal 200 the estimate is 0.
        if (s.vkPrincipalIn > 0.0 && s.vkProfitTotal >= s.vkPrincipalIn) return 0.0
        val dailyReward = principal * 0.005 // 0.5%/天
        if (dailyReward <= 0.0) return 0.0
        val cal = java.util.Calendar.getInstance()
        val secondsSinceMidnight =
            cal.get(java.util.Calendar.HOUR_OF_DAY) * 3600L +
            cal.get(java.util.Calendar.MINUTE) * 60L +
            cal.get(java.util.Calendar.SECOND)
        val raw = secondsSinceMidnight / 86400.0 * dailyReward
        // secondsSinceMidnight tops out at 86399, so the min only guards the upper bound.
        return Math.min(raw, dailyReward)
    }

    /**
     * 用本地估算值更新 liveVkProfitToday。
     */
    private fun recomputeLive() {
        // Only reads state, so it is called after every write to todaySigned or the VK fields, as
        // well as from the ticker.
        _state.value = _state.value.copy(liveVkProfitToday = computeLiveTodayProfit())
    }

    /**
     * 每秒更新一次"截至此刻已收益"（0 点基准 + 1 秒分辨率）。
     */
    private fun startProfitTicker() {
        profitTickerJob?.cancel()
        profitTickerJob = viewModelScope.launch {
            while (true) {
                // Each tick moves the value by 1/86400 of the daily reward, about 0.000058 with a
                // daily reward of 5.0.
                kotlinx.coroutines.delay(1000)
                recomputeLive()
            }
        }
    }

    // Re-runs only the one-shot loads; the polling, ticker and realtime jobs keep running
    // untouched.
    fun refresh() {
        loadUserData()
        loadCoins()
        loadSignState()
        loadRules()
    }

    /** 重新拉取签到状态 */
    fun refreshSignState() {
        loadSignState()
    }

    private fun loadSignState() {
        viewModelScope.launch {
            val cal = java.util.Calendar.getInstance()
            // Calendar.MONTH is zero-based, hence the +1; year and month come from the device's
            // local calendar. On failure todaySigned keeps its last value, which starts as false.
            vkWalletRepository.getSignCalendar(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH) + 1)
                .onSuccess { dto ->
                    _state.value = _state.value.copy(todaySigned = dto.signedToday)
                    recomputeLive()
                }
        }
    }

    private fun loadRules() {
        viewModelScope.launch {
            // On failure the rules list keeps its previous value.
            configRepository.getProjectRules("rule")
                .onSuccess { rules ->
                    _state.value = _state.value.copy(rules = rules)
                }
        }
    }

    // viewModelScope is cancelled when the ViewModel is cleared; these calls stop the three loops
    // explicitly as well.
    override fun onCleared() {
        super.onCleared()
        autoRefreshJob?.cancel()
        profitTickerJob?.cancel()
        realtimePriceJob?.cancel()
    }
}
