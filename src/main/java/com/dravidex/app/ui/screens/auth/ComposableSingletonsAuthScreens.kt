/*
 * Keeps two reusable Row-scoped composable lambdas that show localized, gold-colored account
 * prompts for the auth screens.
 */
package com.dravidex.app.ui.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.gold

internal object ComposableSingletonsAuthScreens {
  /**
   * The RowScope receiver means this fits only Row-content slots, such as a button's body.
   */
  internal val noAccountLabel: @Composable RowScope.() -> Unit = {
    Text(text = L10n.t("auth_no_account"), color = gold)
  }

  internal val hasAccountLabel: @Composable RowScope.() -> Unit = {
    Text(text = L10n.t("auth_has_account"), color = gold)
  }
}
