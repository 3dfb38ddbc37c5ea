package com.dravidex.app.domain.model

/**
 * A market coin; priceChangePercentage24h is null when the backend has no 24h change.
 */
data class Coin(
    val id: String,
    val symbol: String,
    val name: String,
    val image: String,
    val currentPrice: Double,
    val marketCap: Double,
    val totalVolume: Double,
    val priceChangePercentage24h: Double? = null
)
