package com.dravidex.app.domain.model

/**
 * downloadUrl is the apkUrl under the name the update dialog reads.
 */
data class AppVersion(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val forceUpdate: Boolean,
    val notes: String
) {
    val downloadUrl: String get() = apkUrl
}
