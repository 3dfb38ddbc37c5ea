/*
 * Holds the market screen's state as one immutable value: the coin list and selection, live and
 * session prices, chart candles, trade-form inputs and order progress, and wallet balances with a
 * trading-allowed flag.
 */
package com.dravidex.app.ui.screens.market

import com.dravidex.app.domain.model.Coin
import com.dravidex.app.domain.model.Kline
import com.dravidex.app.domain.model.KlineInterval
import com.dravidex.app.domain.model.TradeDirection
import com.dravidex.app.domain.model.WalletType

/**
 * Every field has a default, so MarketState() is a complete starting state: no coin, empty lists,
 * zero prices and balances, the DEMO wallet, BUY, M5 candles, a duration of 60, and trading
 * allowed with no block reason.
 */
data class MarketState(
    val selectedCoin: Coin? = null,
    val coins: List<Coin> = emptyList(),
    val isLoadingCoins: Boolean = false,
    val loadError: String? = null,
    
    // Real-time price data
    val currentPrice: Double = 0.0,
    val priceChangePercentage24h: Double = 0.0,
    val sessionStartPrice: Double = 0.0,
    val sessionChangePercentage: Double = 0.0,
    
    // Chart data
    val klines: List<Kline> = emptyList(),
    val selectedInterval: KlineInterval = KlineInterval.M5,
    val isLoadingKlines: Boolean = false,
    val priceHistory: List<Double> = emptyList(),
    
    // Trade dialog state
    val selectedWalletType: WalletType = WalletType.DEMO,
    val selectedDirection: TradeDirection = TradeDirection.BUY,
    val selectedDuration: Int = 60,
    val tradeAmount: String = "",
    val isPlacingOrder: Boolean = false,
    val tradeSuccess: Boolean = false,
    val orderMessage: String? = null,
    val showConfirmDialog: Boolean = false,
    
    // Account financials
    val realBalance: Double = 0.0,
    val demoBalance: Double = 0.0,
    val vkBalance: Double = 0.0,
    val canTrade: Boolean = true,
    val tradeBlockReason: String? = null
) {
    companion object {
        /**
         * This coin id sits on the companion, so it can be read without an instance; selectedCoin
         * still starts as null rather than being set from it.
         */
        const val DEFAULT_COIN_ID = "usdjpy"
    }
}
