/*
 * Applies the saved language to the base context before the activity is created. It then builds
 * the Compose tree, which picks dark or light colors from the stored theme mode and hosts the
 * navigation graph in a full-size surface.
 */
package com.dravidex.app

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.i18n.LocaleManager
import com.dravidex.app.ui.navigation.DraviDexNavHost
import com.dravidex.app.ui.theme.ThemePrefs
import com.dravidex.app.ui.theme.VickoinTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * This runs before onCreate, so resources and L10n strings are localized before anything
     * composes. Both receive the same language value, which keeps them consistent.
     */
    override fun attachBaseContext(newBase: Context) {
        val lang = LocaleManager.getLanguage(newBase)
        L10n.init(lang)
        super.attachBaseContext(LocaleManager.applyLocale(newBase, lang))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // collectAsState recomposes whenever ThemePrefs emits, so a theme change applies
            // without recreating the activity.
            val themeMode by ThemePrefs.themeMode.collectAsState()
            val systemDark = isSystemInDarkTheme()
            // Any mode except "dark" or "light" follows the device setting.
            val darkTheme = when (themeMode) {
                "dark" -> true
                "light" -> false
                else -> systemDark
            }
            VickoinTheme(darkTheme = darkTheme) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    DraviDexNavHost()
                }
            }
        }
    }
}
