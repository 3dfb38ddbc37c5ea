/*
 * Keeps two parameterless composable lambdas, a localized title and a back-arrow icon, both drawn
 * in the theme's primary text color.
 */
package com.dravidex.app.ui.screens.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme

internal object ComposableSingletonsTwoFactorLoginScreen {
  internal val title: @Composable () -> Unit = {
    Text(text = L10n.t("auth_ga_title"), color = VickoinTheme.colors.textPrimary)
  }

  internal val backIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.ArrowBack,
      contentDescription = L10n.t("common_back"),
      tint = VickoinTheme.colors.textPrimary,
    )
  }
}
