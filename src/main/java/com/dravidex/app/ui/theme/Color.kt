/*
 * Defines two fixed palettes, night and day, as VickoinColors instances, plus a composition local
 * that carries the active palette and falls back to the night one. Each shorthand getter reads one
 * role from VickoinTheme.colors during composition. They can therefore only be called from
 * composable code, and they follow whichever palette is current instead of holding fixed colors.
 */
package com.dravidex.app.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Shorthand accessors for the palette of the current theme.
val Gold: Color @Composable get() = VickoinTheme.colors.primary
/**
 * GoldDark reads primaryDark, which VickoinTheme also passes to Material as primaryContainer.
 */
val GoldDark: Color @Composable get() = VickoinTheme.colors.primaryDark
val Silver: Color @Composable get() = VickoinTheme.colors.secondary
val TextWhite: Color @Composable get() = VickoinTheme.colors.textPrimary
val TextGray: Color @Composable get() = VickoinTheme.colors.textSecondary
val Green: Color @Composable get() = VickoinTheme.colors.up
val Red: Color @Composable get() = VickoinTheme.colors.down
val GreenDark: Color @Composable get() = VickoinTheme.colors.upDim
val RedDark: Color @Composable get() = VickoinTheme.colors.downDim
val DarkCard: Color @Composable get() = VickoinTheme.colors.surface
val DarkGray: Color @Composable get() = VickoinTheme.colors.surfaceVariant
/**
 * Black reads onPrimary, so its value changes with the palette instead of always being black.
 */
val Black: Color @Composable get() = VickoinTheme.colors.onPrimary

/**
 * The arguments are positional, so their order must match VickoinColors' parameter order. The
 * leading flag is true here and false in DayColors.
 */
val NightColors = VickoinColors(
    true,
    Color(0xFF0A0A0A),
    Color(0xFF16181D),
    Color(0xFF23262E),
    Color(0xFF2A2D34),
    Color(0xFFFFD700),
    Color(0xFFFFD700),
    Color(0xFFB8860B),
    Color(0xFF0A0A0A),
    Color(0xFFC0C0C0),
    Color(0xFFFFFFFF),
    Color(0xFF9AA0AA),
    Color(0xFF16C784),
    Color(0xFFEA3943),
    Color(0xFF0E8C5E),
    Color(0xFFB32B34)
)

/**
 * Only the last four colors equal those in NightColors, so those roles look the same in either
 * theme.
 */
val DayColors = VickoinColors(
    false,
    Color(0xFFF4F5F7),
    Color(0xFFFFFFFF),
    Color(0xFFECEEF2),
    Color(0xFFE2E5EA),
    Color(0xFF1A73E8),
    Color(0xFF2F6BFF),
    Color(0xFF155BB5),
    Color(0xFFFFFFFF),
    Color(0xFF5B7286),
    Color(0xFF14171C),
    Color(0xFF6B7280),
    Color(0xFF16C784),
    Color(0xFFEA3943),
    Color(0xFF0E8C5E),
    Color(0xFFB32B34)
)

// Falls back to the night palette when no theme provides one.
val LocalVickoinColors: ProvidableCompositionLocal<VickoinColors> = compositionLocalOf { NightColors }
