/*
 * Stores composable lambdas as vals in an object, so each lambda is created once and reused. Each
 * one draws a single gold Text and differs only in its text and style.
 */
package com.dravidex.app.ui.screens.signin

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.gold

internal object ComposableSingletons {
  /**
   * Calls L10n.t inside the lambda, so the title is looked up again on every composition rather
   * than once.
   */
  val title: @Composable () -> Unit = {
    Text(
        text = L10n.t("signin_title"),
        color = gold,
        fontWeight = FontWeight.Bold
    )
  }

  /**
   * Uses headlineMedium, while both month marks use titleLarge.
   */
  val backMark: @Composable () -> Unit = {
    Text(
        text = "\u2039",
        color = gold,
        style = MaterialTheme.typography.headlineMedium
    )
  }

  /**
   * Shows the same left angle mark as backMark and differs only in text style.
   */
  val previousMonthMark: @Composable () -> Unit = {
    Text(
        text = "\u2039",
        color = gold,
        style = MaterialTheme.typography.titleLarge
    )
  }

  /**
   * Matches previousMonthMark in style but shows the opposite-pointing angle mark.
   */
  val nextMonthMark: @Composable () -> Unit = {
    Text(
        text = "\u203a",
        color = gold,
        style = MaterialTheme.typography.titleLarge
    )
  }
}
