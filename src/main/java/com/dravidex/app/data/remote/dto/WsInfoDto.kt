package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Where the live stream of a coin and interval is served.
 */
data class WsInfoDto(
    @SerializedName("ws_url") val wsUrl: String = "",
    @SerializedName("channel") val channel: String = ""
)
