package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * How many expired positions the backend settled.
 */
data class AutoSettleDto(
    @SerializedName("settled") val settled: Int = 0
)
