/*
 * Wraps a single price that Gson reads from the JSON key usd.
 */
package com.dravidex.app.data.remote.model

import com.google.gson.annotations.SerializedName

data class CoinPrice(
    @SerializedName("usd")
    val usd: Double
)
