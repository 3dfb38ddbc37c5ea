/*
 * Lists the supported app languages with their codes and native display names.
 */
package com.dravidex.app.ui.i18n

enum class AppLanguage(val code: String, val displayName: String) {
    EN("en", "English"),
    ZH("zh", "繁體中文"),
    JA("ja", "日本語"),
    KO("ko", "한국어"),
    ES("es", "Español");

    companion object {
        /**
         * Unknown codes fall back to EN.
         */
        fun fromCode(code: String) = values().firstOrNull { it.code == code } ?: EN
    }
}
