/*
 * Gives composables the current palette through LocalVickoinColors, readable only during
 * composition.
 */
package com.dravidex.app.ui.theme

import androidx.compose.runtime.Composable

object VickoinTheme {
    val colors: VickoinColors
        @Composable get() = LocalVickoinColors.current
}
