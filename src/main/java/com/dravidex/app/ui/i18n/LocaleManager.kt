package com.dravidex.app.ui.i18n

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import java.util.Locale

/**
 * Reads and persists the user-selected app language, then applies it to any Context.
 */
object LocaleManager {

    private const val PREFS_NAME = "app_settings"
    private const val KEY_LANG   = "language"
    const val DEFAULT_LANG = "en"

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * getString is nullable, so the default is applied twice.
     */
    fun getLanguage(ctx: Context): String =
        prefs(ctx).getString(KEY_LANG, DEFAULT_LANG) ?: DEFAULT_LANG

    fun setLanguage(ctx: Context, lang: String) {
        // apply() writes asynchronously, while the in-memory value updates immediately.
        prefs(ctx).edit().putString(KEY_LANG, lang).apply()
    }

    /** Wraps [context] with the locale for [lang] and returns the derived context. */
    fun applyLocale(context: Context, lang: String): Context {
        // These codes match AppLanguage. "zh" deliberately maps to Traditional Chinese.
        val locale = when (lang) {
            "zh" -> Locale.TRADITIONAL_CHINESE
            "ja" -> Locale.JAPANESE
            "ko" -> Locale.KOREAN
            "es" -> Locale("es")
            else -> Locale.ENGLISH
        }
        // This changes the process-wide default, which also affects formatting that takes no
        // explicit Locale.
        Locale.setDefault(locale)
        // Copying the configuration leaves the passed context's configuration unmodified.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
