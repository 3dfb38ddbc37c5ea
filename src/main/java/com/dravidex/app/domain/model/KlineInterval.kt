package com.dravidex.app.domain.model

/**
 * Chart intervals; value is the API's interval parameter.
 */
enum class KlineInterval(val value: String, val seconds: Int) {
    M1("1m", 60),
    M5("5m", 300),
    M15("15m", 900),
    M30("30m", 1800),
    H1("1h", 3600);

    fun label(): String = value
}
