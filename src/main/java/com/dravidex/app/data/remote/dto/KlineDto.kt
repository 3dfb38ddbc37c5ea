package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * One candle; time is the open time in seconds.
 */
data class KlineDto(
    @SerializedName("time") val time: Long = 0,
    @SerializedName("open") val open: Double = 0.0,
    @SerializedName("high") val high: Double = 0.0,
    @SerializedName("low") val low: Double = 0.0,
    @SerializedName("close") val close: Double = 0.0,
    @SerializedName("volume") val volume: Double = 0.0
)
