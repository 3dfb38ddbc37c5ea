/*
 * Shared composable lambdas for the rules screen's top bar and retry button, defined once at top
 * level so each use reuses the same instance. Text comes from L10n keys and colors come from the
 * theme.
 */
package com.dravidex.app.ui.screens.rules

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.black
import com.dravidex.app.ui.theme.gold

internal val rulesTitle: @Composable () -> Unit =
    { Text(L10n.t("home_rules_title"), color = gold, fontWeight = FontWeight.Bold) }

internal val backIcon: @Composable () -> Unit =
    { Icon(Icons.Filled.ArrowBack, contentDescription = null, tint = gold) }

/**
 * The RowScope receiver lets this fill a Row-scoped content slot, such as a button's.
 */
internal val retryLabel: @Composable RowScope.() -> Unit =
    { Text(L10n.t("common_retry"), color = black) }
