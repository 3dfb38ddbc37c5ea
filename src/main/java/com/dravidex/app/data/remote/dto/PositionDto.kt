/*
 * Gson fills each property from the snake_case JSON key named in its @SerializedName. The Kotlin
 * property names can therefore differ from the names sent over the wire.
 */
package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Direction, status and settled arrive as plain integer codes, and the open, close and expire
 * times arrive as Int. Settled defaults to 0 when the constructor is called without it.
 */
data class PositionDto(
    @SerializedName("id") val id: Int,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("wallet_type") val walletType: String,
    @SerializedName("coin_id") val coinId: String,
    @SerializedName("coin_name") val coinName: String,
    @SerializedName("coin_symbol") val coinSymbol: String,
    @SerializedName("direction") val direction: Int,
    @SerializedName("amount") val amount: Double,
    @SerializedName("leverage") val leverage: Int,
    @SerializedName("open_price") val openPrice: Double,
    @SerializedName("close_price") val closePrice: Double,
    @SerializedName("duration") val duration: Int,
    @SerializedName("expire_time") val expireTime: Int,
    @SerializedName("profit") val profit: Double,
    @SerializedName("profit_rate") val profitRate: Double,
    @SerializedName("status") val status: Int,
    @SerializedName("settled") val settled: Int = 0,
    @SerializedName("open_time") val openTime: Int,
    @SerializedName("close_time") val closeTime: Int,
)
