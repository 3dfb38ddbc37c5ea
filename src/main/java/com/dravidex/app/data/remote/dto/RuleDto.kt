/*
 * Gson fills one rule entry from the JSON keys named in each @SerializedName.
 */
package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so direct construction needs all five.
 */
data class RuleDto(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("subtitle") val subtitle: String,
    @SerializedName("content") val content: String,
    @SerializedName("gradient") val gradient: String
)
