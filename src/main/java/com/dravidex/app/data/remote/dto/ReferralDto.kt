package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * 下级用户 DTO
 */
data class ReferralDto(
    @SerializedName("id") val id: Int,
    @SerializedName("username") val username: String,
    @SerializedName("nickname") val nickname: String,
    @SerializedName("referral_code") val referralCode: String,
    @SerializedName("create_time") val createTime: Long,
    @SerializedName("vk_principal") val vkPrincipal: String,
    @SerializedName("signed_today") val signedToday: Int = 0
)
