/*
 * Holds one coin's price quote as Gson reads it from JSON.
 */
package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Its timestamp is a Long, while PositionDto stores its times as Int.
 */
data class PriceDto(
    @SerializedName("coin_id") val coinId: String,
    @SerializedName("price") val price: Double,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("response_time_ms") val responseTimeMs: Double,
)
