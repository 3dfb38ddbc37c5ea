package com.dravidex.app.ui.theme

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * The saved theme mode: "dark", "light", or anything else to follow the system. [load] reads it
 * synchronously, so calling it before the first frame (Application.onCreate) starts in the saved mode.
 */
object ThemePrefs {

    private const val PREFS_NAME = "theme_settings"
    private const val KEY_MODE = "theme_mode"
    const val DEFAULT_MODE = "system"

    private val mode = MutableStateFlow(DEFAULT_MODE)
    val themeMode: StateFlow<String> = mode.asStateFlow()

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun load(context: Context) {
        mode.value = prefs(context).getString(KEY_MODE, DEFAULT_MODE) ?: DEFAULT_MODE
    }

    suspend fun setMode(context: Context, value: String) {
        withContext(Dispatchers.IO) { prefs(context).edit().putString(KEY_MODE, value).commit() }
        mode.value = value
    }
}
