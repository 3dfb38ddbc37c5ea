package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Whether trading is open; reason explains a pause.
 */
data class MarketStatusDto(
    @SerializedName("can_trade") val canTrade: Boolean = true,
    @SerializedName("reason") val reason: String = ""
)
