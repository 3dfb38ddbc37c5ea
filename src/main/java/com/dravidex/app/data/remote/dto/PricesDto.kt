/*
 * Reads a batch price response in which each JSON key maps to a PriceItemDto.
 */
package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PricesDto(
    @SerializedName("prices") val prices: Map<String, PriceItemDto>,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("response_time_ms") val responseTimeMs: Double,
)
