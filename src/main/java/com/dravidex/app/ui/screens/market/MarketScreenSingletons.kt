/*
 * Holds shared composable lambdas for a gold back-arrow icon and localized back and cancel labels;
 * top-level vals, so every caller reuses one instance.
 */
package com.dravidex.app.ui.screens.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.black
import com.dravidex.app.ui.theme.gold

internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, contentDescription = "返回", tint = gold)
}

/**
 * The RowScope receiver lets this fill content slots typed RowScope.() -> Unit, such as a button's
 * content.
 */
internal val backLabel: @Composable RowScope.() -> Unit = {
    Text(L10n.t("common_back"), color = black)
}

/**
 * Sets no color, so the text takes the surrounding default.
 */
internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(L10n.t("common_cancel"))
}
