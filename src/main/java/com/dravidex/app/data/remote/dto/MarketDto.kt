package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * One coin of the market list.
 */
data class MarketDto(
    @SerializedName("coin_id") val coinId: String = "",
    @SerializedName("symbol") val symbol: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("image") val image: String = "",
    @SerializedName("current_price") val currentPrice: Double = 0.0,
    @SerializedName("market_cap") val marketCap: Double = 0.0,
    @SerializedName("total_volume") val totalVolume: Double = 0.0,
    @SerializedName("price_change_percentage_24h") val priceChangePercentage24h: Double? = null
)
