package com.dravidex.app.data.remote.dto

import com.dravidex.app.domain.model.AppVersion
import com.google.gson.annotations.SerializedName

/**
 * The newest published app version.
 */
data class AppVersionDto(
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("version_name") val versionName: String = "",
    @SerializedName("apk_url") val apkUrl: String = "",
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    @SerializedName("notes") val notes: String = ""
) {
    fun toDomain(): AppVersion = AppVersion(
        versionCode = versionCode,
        versionName = versionName,
        apkUrl = apkUrl,
        forceUpdate = forceUpdate,
        notes = notes
    )
}
