/*
 * Holds composable lambdas as top-level vals, so each one is created once and then passed by
 * reference.
 */
package com.dravidex.app.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.screens.positions.PositionsScreen

/**
 * The back stack entry goes unused, since PositionsScreen takes no arguments.
 */
internal val positionsContent: @Composable (NavBackStackEntry) -> Unit = {
    PositionsScreen()
}
/**
 * The RowScope receiver matches the content slot type of Material3 buttons.
 */
internal val confirmLabel: @Composable RowScope.() -> Unit = {
    Text(L10n.t("common_confirm"))
}
internal val signInLaterLabel: @Composable RowScope.() -> Unit = {
    Text(L10n.t("signin_later"))
}
internal val updateLaterLabel: @Composable RowScope.() -> Unit = {
    Text(L10n.t("update_later"))
}
