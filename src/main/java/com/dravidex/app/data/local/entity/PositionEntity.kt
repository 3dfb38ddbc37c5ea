/*
 * Defines the Room row for one trading position, holding its coin, direction, amount, leverage,
 * prices, expiry and settlement state for a user's wallet type.
 */
package com.dravidex.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The profit, profitRate and expireTime properties are stored under the columns profitLoss,
 * profitLossRate and settleTime, so raw queries must use those names; closePrice and closeTime
 * stay 0 and status stays OPEN until set.
 */
@Entity(tableName = "positions")
data class PositionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val odId: Long,
    val userId: Long,
    val walletType: String,
    val coinId: String,
    val coinName: String,
    val coinSymbol: String,
    val direction: String,
    val amount: Double,
    val leverage: Int = 1,
    val openPrice: Double,
    val closePrice: Double = 0.0,
    val currentPrice: Double,
    @ColumnInfo(name = "profitLoss") val profit: Double = 0.0,
    @ColumnInfo(name = "profitLossRate") val profitRate: Double = 0.0,
    val duration: Int,
    @ColumnInfo(name = "settleTime") val expireTime: Long,        // 到期时间戳
    val status: String = "OPEN",
    val settled: Boolean = false,
    val openTime: Long = System.currentTimeMillis(),
    val closeTime: Long = 0
)
