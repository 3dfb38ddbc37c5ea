/*
 * Holds one history sample: a Long time and a price.
 */
package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PricePointDto(
    @SerializedName("time") val time: Long,
    @SerializedName("price") val price: Double,
)
