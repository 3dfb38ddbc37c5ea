package com.dravidex.app.data.remote.dto

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * The backend envelope. data stays a raw JsonElement; each repository parses it with Gson into the
 * type named by T.
 */
data class ApiResponse<T>(
    @SerializedName("code") val code: Int,
    @SerializedName("msg") val msg: String,
    @SerializedName("time") val time: Long,
    @SerializedName("data") val data: JsonElement?
) {
    /** code 1 is success; any other code is a business error described by msg. */
    val isSuccess: Boolean get() = code == 1
}
