package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * 签到日历 DTO
 */
data class SignCalendarDto(
    @SerializedName("year")
    val year: Int = 0,

    @SerializedName("month")
    val month: Int = 0,

    @SerializedName("signed_days")
    val signedDays: List<Int> = emptyList(),

    @SerializedName("signed_today")
    val signedToday: Boolean = false,

    @SerializedName("continue_days")
    val continueDays: Int = 0
)
