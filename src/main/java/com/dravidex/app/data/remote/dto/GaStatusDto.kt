package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * ga_enabled is 1 when Google Authenticator is on.
 */
data class GaStatusDto(
    @SerializedName("ga_enabled") val gaEnabled: Int = 0
)
