package com.dravidex.app.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme

/**
 * Kept as a top-level value, so every caller gets the same lambda instance. L10n.t runs inside the
 * lambda, so the text follows the current language on each recomposition.
 */
private val securityTitle: @Composable () -> Unit = { Text(L10n.t("account_security_title"), color = VickoinTheme.colors.textPrimary) }

private val securityBackIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.ArrowBack, contentDescription = L10n.t("common_back"), tint = VickoinTheme.colors.textPrimary)
}

/**
 * The icon has no content description because the text beside it already names the action. The
 * Spacer uses width because RowScope content is laid out horizontally.
 */
private val disableGoogleButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Lock, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(L10n.t("ga_disable_google"))
}

private val confirmDisableButtonContent: @Composable RowScope.() -> Unit = {
    Text(L10n.t("ga_confirm_disable"), color = VickoinTheme.colors.down)
}

private val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(L10n.t("common_cancel"), color = VickoinTheme.colors.textSecondary)
}

private val disableDialogTitle: @Composable () -> Unit = { Text(L10n.t("ga_disable_google"), color = VickoinTheme.colors.textPrimary) }
