package com.dravidex.app.ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme

/**
 * Internal rather than private, so any file in this module can use these. Strings are looked up
 * each time they compose.
 */
internal val gaSetupTitle: @Composable () -> Unit = { Text(L10n.t("ga_title"), color = VickoinTheme.colors.textPrimary) }

internal val gaSetupBackIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.ArrowBack, 
        contentDescription = L10n.t("common_back"), 
        tint = VickoinTheme.colors.textPrimary
    )
}
