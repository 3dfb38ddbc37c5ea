package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Recovery codes handed out once the authenticator is verified.
 */
data class GaVerifyDto(
    @SerializedName("recovery_codes") val recoveryCodes: List<String> = emptyList()
)
