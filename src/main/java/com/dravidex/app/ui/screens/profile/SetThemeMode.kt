package com.dravidex.app.ui.screens.profile

import android.content.Context
import com.dravidex.app.ui.theme.ThemePrefs

// Saves the chosen theme mode to the theme preferences.
internal suspend fun setThemeMode(context: Context, value: String) {
    // Suspends until setMode returns, so it must be called from a coroutine.
    ThemePrefs.setMode(context, value)
}
