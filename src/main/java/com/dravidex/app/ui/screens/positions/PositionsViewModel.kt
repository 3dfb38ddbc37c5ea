/*
 * Holds the state of a positions screen. On creation it refreshes positions, then observes the
 * open and closed position streams, moving entries that are closed or past their expiry time into
 * the closed list. Two loops run every second alongside it: one asks the repository to
 * auto-settle, the other prices unexpired open positions and writes a preview profit back. The UI
 * reads all results from one StateFlow, which each step updates by copying its current value. The
 * three coroutines are kept in job fields so a restart cancels the earlier one and onCleared stops
 * them all.
 */
package com.dravidex.app.ui.screens.positions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravidex.app.data.repository.PositionRepositoryImpl
import com.dravidex.app.domain.model.PositionStatus
import com.dravidex.app.domain.model.TradeDirection
import com.dravidex.app.domain.repository.CoinRepository
import com.dravidex.app.domain.repository.PositionRepository
import com.dravidex.app.domain.repository.UserRepository
import com.dravidex.app.domain.repository.WalletRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

@HiltViewModel
class PositionsViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val positionRepository: PositionRepository,
    private val positionRepoImpl: PositionRepositoryImpl,
    private val coinRepository: CoinRepository,
    private val walletRepository: WalletRepository
) : ViewModel() {

    private val _state = MutableStateFlow(PositionsState())
    val state: StateFlow<PositionsState> = _state.asStateFlow()

    private var observeJob: Job? = null
    private var settleJob: Job? = null
    private var priceRefreshJob: Job? = null

    init {
        loadPositions()
        startSettlePolling()
        startPriceRefresh()
    }

    private fun loadPositions() {
        viewModelScope.launch {
            // isLoading is cleared only when the combined flow first emits, not when the refresh
            // fails.
            _state.value = _state.value.copy(isLoading = true)
            try {
                // A failed refresh is ignored, so observing still starts from whatever the
                // repository already holds.
                positionRepoImpl.refreshPositions()
            } catch (_: Exception) {}
            // Cancelling first keeps a repeated load from leaving two collectors writing to the
            // same state.
            observeJob?.cancel()
            observeJob = viewModelScope.launch {
                combine(
                    positionRepoImpl.getOpenPositions(0L),
                    positionRepoImpl.getClosedPositions(0L)
                ) { open, closed ->
                    val now = System.currentTimeMillis()
                    // The expiry test runs only when a stream emits, so a position that expires
                    // between emissions stays in the open list until the next emission.
                    val reallyOpen = open.filter { it.status == PositionStatus.OPEN && it.expireTime > now }
                    // Expired or closed entries of the open list are shown with the closed ones
                    val expired = open.filter { it.status == PositionStatus.CLOSED || it.expireTime <= now }
                    // Example: if open holds A (OPEN, not yet expired) and B (OPEN, expired), and
                    // closed holds C, the state gets open [A] and closed [B, C].
                    Pair(reallyOpen, expired + closed)
                }.collect { (open, closed) ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        openPositions = open,
                        closedPositions = closed,
                        error = null
                    )
                }
            }
        }
    }

    private fun startSettlePolling() {
        settleJob?.cancel()
        settleJob = viewModelScope.launch {
            // The loop ends only when viewModelScope is cancelled or settleJob is cancelled.
            while (true) {
                delay(1000)
                try {
                    positionRepository.triggerAutoSettle()
                } catch (_: Exception) {}
            }
        }
    }

    /**
     * Every second, fetches live prices for the open positions that have not expired yet,
     * computes a preview P&L and stores it via updatePositionPrice.
     * Expired positions are left out by the filter.
     */
    private fun startPriceRefresh() {
        priceRefreshJob?.cancel()
        priceRefreshJob = viewModelScope.launch {
            while (true) {
                delay(1000)
                val now = System.currentTimeMillis()
                // The loop filters again by expiry because the open list in the state can still
                // hold positions that have expired since the last emission.
                val activePositions = _state.value.openPositions.filter { it.expireTime > now }
                if (activePositions.isEmpty()) continue

                val coinIds = activePositions.map { it.coinId }.distinct()
                val priceResult = coinRepository.getCoinPrices(coinIds)
                // If fetching prices fails, this round is skipped and the loop tries again after
                // the next one-second delay.
                if (priceResult.isFailure) continue
                val prices = priceResult.getOrThrow()

                // A winning position pays 80% of the amount, a losing one loses the whole amount
                for (pos in activePositions) {
                    // A coin with no entry in the price map gets no update in this round.
                    val newPrice = prices[pos.coinId] ?: continue
                    val newProfit: Double = when {
                        // Prices within 1e-8 of the open price count as unchanged. Example: a BUY
                        // of amount 100 gives 80.0 if the price rises and -100.0 if it falls.
                        kotlin.math.abs(newPrice - pos.openPrice) < 0.00000001 -> 0.0
                        (pos.direction == TradeDirection.BUY && newPrice > pos.openPrice) ||
                        (pos.direction == TradeDirection.SELL && newPrice < pos.openPrice) -> {
                            pos.amount * 0.80
                        }
                        else -> {
                            -pos.amount
                        }
                    }
                    // Persist the live price and preview profit of this open position
                    positionRepository.updatePositionPrice(pos.odId, newPrice, newProfit)
                }
            }
        }
    }

    /**
     * The tab index is stored as given, with no range check.
     */
    fun selectTab(tab: Int) {
        _state.value = _state.value.copy(selectedTab = tab)
    }

    /**
     * viewModelScope is cancelled on clear as well; these calls also cancel the jobs directly.
     */
    override fun onCleared() {
        super.onCleared()
        observeJob?.cancel()
        settleJob?.cancel()
        priceRefreshJob?.cancel()
    }
}
