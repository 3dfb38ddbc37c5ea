package com.dravidex.app.domain.repository

/**
 * 币种价格信息
 */
data class CoinPriceInfo(
    val price: Double,
    val change24h: Double
)
