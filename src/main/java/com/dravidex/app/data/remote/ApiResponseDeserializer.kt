package com.dravidex.app.data.remote

import com.dravidex.app.data.remote.dto.ApiResponse
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * [ApiResponse] 自定义反序列化。
 *
 * 用通用的 JsonElement 读取 code / msg / time 字段，data 原样保留为 JsonElement。
 */
class ApiResponseDeserializer : JsonDeserializer<ApiResponse<*>> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): ApiResponse<*> {
        // Null or non-object input (array, primitive, JSON null) fails the whole parse instead of
        // yielding an empty response.
        if (json == null || !json.isJsonObject) {
            throw JsonParseException("Expected ApiResponse object, got $json")
        }
        val obj = json.asJsonObject
        // Absent or null fields fall back to 0, empty string and 0L, so a missing envelope field
        // never throws here.
        val code = obj.get("code")?.takeUnless { it.isJsonNull }?.asInt ?: 0
        val msg = obj.get("msg")?.takeUnless { it.isJsonNull }?.asString ?: ""
        val time = obj.get("time")?.takeUnless { it.isJsonNull }?.asLong ?: 0L
        // data stays a raw JsonElement, or null when absent, for later conversion.
        val data = obj.get("data")
        return ApiResponse<Any?>(code = code, msg = msg, time = time, data = data)
    }
}
