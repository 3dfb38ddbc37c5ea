/*
 * Holds one coin's market row as parsed by Gson, with each property bound to a snake_case JSON key
 * through SerializedName.
 */
package com.dravidex.app.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * The 24-hour change and the 7-day sparkline are declared nullable, so callers must handle their
 * absence.
 */
data class CoinMarket(
    @SerializedName("id")
    val id: String,
    @SerializedName("symbol")
    val symbol: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("current_price")
    val currentPrice: Double,
    @SerializedName("market_cap")
    val marketCap: Long,
    @SerializedName("total_volume")
    val totalVolume: Long,
    @SerializedName("price_change_percentage_24h")
    val priceChangePercentage24h: Double?,
    @SerializedName("sparkline_in_7d")
    val sparklineIn7d: SparklineData?
)
