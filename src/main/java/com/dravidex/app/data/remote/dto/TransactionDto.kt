/*
 * Gson model of one wallet transaction, with money amounts kept as strings and times as seconds.
 * Two derived getters expose the type and a formatted creation time.
 */
package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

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
) {
    /** The wallet detail list reads type and the creation time under these names. */
    val txType: String get() = type
    /**
     * createTime is widened to Long before multiplying by 1000, so the milliseconds cannot
     * overflow Int. For example, createTime 60 gives 60000 ms, shown as 1970-01-01 00:01 when the
     * default zone is UTC.
     */
    val createdAt: String
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(createTime.toLong() * 1000L))
}
