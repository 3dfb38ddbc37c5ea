package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * 充值记录 DTO
 */
data class RechargeRecordDto(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("amount")
    val amount: String = "0",

    @SerializedName("tx_hash")
    val txHash: String = "",

    @SerializedName("from_address")
    val fromAddress: String = "",

    @SerializedName("status")
    val status: Int = 0,

    @SerializedName("confirmations")
    val confirmations: Int = 0,

    @SerializedName("create_time")
    val createTime: String = ""
)
