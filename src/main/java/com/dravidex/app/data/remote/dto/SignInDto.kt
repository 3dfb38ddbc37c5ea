/*
 * Gson model of the daily sign-in state: whether the user signed today, the streak length and the
 * sign date.
 */
package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class SignInDto(
    @SerializedName("signed_today") val signedToday: Boolean = false,
    @SerializedName("continue_days") val continueDays: Int = 0,
    @SerializedName("sign_date") val signDate: String = ""
)
