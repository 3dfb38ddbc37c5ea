/*
 * Holds the sparkline price series that Gson reads from the JSON key price.
 */
package com.dravidex.app.data.remote.model

import com.google.gson.annotations.SerializedName

data class SparklineData(
    @SerializedName("price")
    val price: List<Double>
)
