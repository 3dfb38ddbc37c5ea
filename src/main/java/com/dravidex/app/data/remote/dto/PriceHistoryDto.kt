/*
 * Pairs a coin id with its list of timed price points.
 */
package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PriceHistoryDto(
    @SerializedName("coin_id") val coinId: String,
    @SerializedName("history") val history: List<PricePointDto>,
)
