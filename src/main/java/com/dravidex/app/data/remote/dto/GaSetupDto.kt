package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * A fresh authenticator secret and its otpauth:// URI.
 */
data class GaSetupDto(
    @SerializedName("secret") val secret: String = "",
    @SerializedName("otpauth") val otpauth: String = "",
    @SerializedName("account") val account: String = "",
    @SerializedName("issuer") val issuer: String = ""
)
