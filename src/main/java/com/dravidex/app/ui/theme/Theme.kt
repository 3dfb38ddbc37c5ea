/*
 * Chooses the night or day palette from darkTheme and mirrors it into a Material 3 color scheme.
 * It then tints the system bars to match and provides both the palette and the scheme to content.
 * Content can read the custom roles through LocalVickoinColors and the mapped roles through
 * MaterialTheme, and both come from the same palette chosen in one call.
 */
package com.dravidex.app.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

@Composable
fun VickoinTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    // darkTheme defaults to true, so callers get NightColors unless they pass false.
    val colors = if (darkTheme) NightColors else DayColors

    // Both branches map the same roles in the same way and differ only in the base scheme, which
    // supplies any role not listed. primary takes primaryStrong, not primary, and error takes
    // down.
    val colorScheme = if (darkTheme) darkColorScheme(
        primary = colors.primaryStrong,
        onPrimary = colors.onPrimary,
        primaryContainer = colors.primaryDark,
        onPrimaryContainer = colors.onPrimary,
        secondary = colors.secondary,
        onSecondary = colors.onPrimary,
        background = colors.bg,
        onBackground = colors.textPrimary,
        surface = colors.surface,
        onSurface = colors.textPrimary,
        surfaceVariant = colors.surfaceVariant,
        onSurfaceVariant = colors.textSecondary,
        error = colors.down,
        onError = colors.onPrimary,
        outline = colors.divider
    ) else lightColorScheme(
        primary = colors.primaryStrong,
        onPrimary = colors.onPrimary,
        primaryContainer = colors.primaryDark,
        onPrimaryContainer = colors.onPrimary,
        secondary = colors.secondary,
        onSecondary = colors.onPrimary,
        background = colors.bg,
        onBackground = colors.textPrimary,
        surface = colors.surface,
        onSurface = colors.textPrimary,
        surfaceVariant = colors.surfaceVariant,
        onSurfaceVariant = colors.textSecondary,
        error = colors.down,
        onError = colors.onPrimary,
        outline = colors.divider
    )

    val view = LocalView.current
    // Skipped in edit mode, where the view's context may not be an Activity for the cast below.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the bars are updated again
        // whenever the theme recomposes.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colors.bg.toArgb()
            window.navigationBarColor = colors.bg.toArgb()
            WindowCompat.getInsetsController(window, view).apply {
                // Light bar appearance means dark icons, which is turned on only for the day
                // palette so the icons stay readable on its bg.
                isAppearanceLightStatusBars = !darkTheme
                isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }

    CompositionLocalProvider(LocalVickoinColors provides colors) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}
