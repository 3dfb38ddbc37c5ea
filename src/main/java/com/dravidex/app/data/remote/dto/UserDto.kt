/*
 * Gson model of a user account as the server sends it. Mobile, avatar and parent_id may be null,
 * while balance and frozen arrive as strings.
 */
package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class UserDto(
    @SerializedName("id") val id: Int,
    @SerializedName("username") val username: String,
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("balance") val balance: String,
    @SerializedName("frozen") val frozen: String,
    @SerializedName("referral_code") val referralCode: String,
    @SerializedName("parent_id") val parentId: Int?,
    @SerializedName("create_time") val createTime: Long
)
