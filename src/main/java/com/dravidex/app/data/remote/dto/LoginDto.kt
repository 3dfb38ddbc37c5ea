package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Result of login, register and gaLogin. With ga_required true the token is empty until gaLogin.
 */
data class LoginDto(
    @SerializedName("token") val token: String = "",
    @SerializedName("user_id") val userId: Long = 0,
    @SerializedName("username") val username: String = "",
    @SerializedName("referral_code") val referralCode: String = "",
    @SerializedName("ga_required") val gaRequired: Boolean? = false
)
