/*
 * Holds the price and 24h change for one PricesDto map entry.
 */
package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PriceItemDto(
    @SerializedName("price") val price: Double,
    @SerializedName("change_24h") val change24h: Double,
)
