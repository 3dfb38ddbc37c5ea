package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson can leave non-null fields null when a key is absent; only txHash is declared nullable.
 * Amounts stay strings, so parse them before arithmetic.
 */
data class TransactionDto(
    @SerializedName("id") val id: Int,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("wallet_type") val walletType: String,
    @SerializedName("type") val type: String,
    @SerializedName("amount") val amount: String,
    @SerializedName("fee") val fee: String,
    @SerializedName("real_amount") val realAmount: String,
    @SerializedName("address") val address: String,
    @SerializedName("tx_hash") val txHash: String?,
    @SerializedName("remark") val remark: String,
    @SerializedName("status") val status: Int,
    @SerializedName("create_time") val createTime: Int,
    @SerializedName("update_time") val updateTime: Int
)
