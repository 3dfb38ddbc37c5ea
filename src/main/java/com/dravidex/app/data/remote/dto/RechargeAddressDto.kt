package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * 充值地址 DTO
 */
data class RechargeAddressDto(
    @SerializedName("coin")
    val coin: String = "USDT",

    @SerializedName("chain")
    val chain: String = "trc20",

    @SerializedName("master_address")
    val masterAddress: String = "",

    @SerializedName("memo")
    val memo: String = "",

    @SerializedName("min_confirm")
    val minConfirm: Int = 19,

    @SerializedName("min_amount")
    val minAmount: Double = 0.0,

    @SerializedName("records")
    val records: List<RechargeRecordDto> = emptyList()
)
