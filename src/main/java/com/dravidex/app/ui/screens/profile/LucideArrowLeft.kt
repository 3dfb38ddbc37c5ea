/*
 * Defines a left-pointing arrow icon as a vector drawn with two round-capped strokes on a 24 by 24
 * grid, and a composable that shows it with a localized back description.
 */
package com.dravidex.app.ui.screens.profile

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme

// Stroke arrow pointing left (24 x 24 viewport), built once on first use.
private val lucideArrowLeft: ImageVector by lazy {
    // The black stroke is only a base color: Icon tints it with the theme's primary text color.
    ImageVector.Builder(name = "LucideArrowLeft", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f)
        .path(stroke = SolidColor(Color.Black), strokeLineWidth = 2f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round) {
            // The first stroke is the arrowhead, from (12,19) to the tip at (5,12) and back up to
            // (12,5).
            moveTo(12f, 19f)
            lineTo(5f, 12f)
            lineTo(12f, 5f)
            // The second stroke is the shaft, from x 19 on the centre line to the same tip.
            moveTo(19f, 12f)
            lineTo(5f, 12f)
        }
        .build()
}

@Composable
internal fun LucideArrowLeft() {
    Icon(lucideArrowLeft, contentDescription = L10n.t("common_back"), tint = VickoinTheme.colors.textPrimary)
}
