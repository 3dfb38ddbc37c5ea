/*
 * Holds one theme palette as an immutable data class; the get-only aliases at the end read
 * constructor entries on each access, so they stay out of equals, hashCode and copy, and follow
 * any copied palette.
 */
package com.dravidex.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Vickoin 主题色板。
 */
data class VickoinColors(
    val isDark: Boolean,
    val bg: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val divider: Color,
    val primary: Color,
    val primaryStrong: Color,
    val primaryDark: Color,
    val onPrimary: Color,        // primary 上方的文字 / 图标色
    val secondary: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val up: Color,               // 涨
    val down: Color,             // 跌
    val upDim: Color,
    val downDim: Color,
) {
    // Names some screens read, pointing at the entries above.
    val gold: Color get() = primary
    /**
     * label and text both return textPrimary, so they always match it.
     */
    val label: Color get() = textPrimary
    val text: Color get() = textPrimary
    val textSec: Color get() = textSecondary
    /**
     * card follows surface and cardBr follows divider.
     */
    val card: Color get() = surface
    val cardBr: Color get() = divider
}
