/*
 * Immutable record of one trade position on a coin: its direction, amount, opening and current
 * price, and fields for its outcome.
 */
package com.dravidex.app.domain.model

/**
 * A new Position is OPEN and unsettled, with zero close price, profit and rate; openTime defaults
 * to construction time in epoch milliseconds, while expireTime and duration have no default.
 */
data class Position(
    val id: Long = 0,
    val odId: Long = 0,
    val userId: Long,
    val walletType: WalletType,
    val coinId: String,
    val coinName: String,
    val coinSymbol: String = "",
    val direction: TradeDirection,
    val amount: Double,
    val openPrice: Double,
    val currentPrice: Double,
    val closePrice: Double = 0.0,
    val profitLoss: Double = 0.0,
    val profitRate: Double = 0.0,
    val status: PositionStatus = PositionStatus.OPEN,
    val settled: Boolean = false,
    val openTime: Long = System.currentTimeMillis(),
    val expireTime: Long,
    val duration: Int
)
