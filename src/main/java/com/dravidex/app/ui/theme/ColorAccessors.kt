package com.dravidex.app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Kept apart from ColorKt: "gold" and "Gold" would both compile to getGold() in one file class.
// Lower-case forms of the ColorKt accessors, as some screens import them.
val gold: Color @Composable get() = VickoinTheme.colors.primary
val black: Color @Composable get() = VickoinTheme.colors.onPrimary
val green: Color @Composable get() = VickoinTheme.colors.up
val red: Color @Composable get() = VickoinTheme.colors.down
val textGray: Color @Composable get() = VickoinTheme.colors.textSecondary
val textWhite: Color @Composable get() = VickoinTheme.colors.textPrimary
val darkCard: Color @Composable get() = VickoinTheme.colors.surface
