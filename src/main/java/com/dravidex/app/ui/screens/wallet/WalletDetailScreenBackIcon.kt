/*
 * Draws a gold back-arrow icon button that calls onBack when tapped. Its description text comes
 * from the trade_back localisation key.
 */
package com.dravidex.app.ui.screens.wallet

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.Gold

internal class WalletDetailScreenBackIcon(private val onBack: () -> Unit) {

    @Composable
    operator fun invoke() {
                IconButton(onClick = onBack) {
                    // The second argument is the content description read by accessibility
                    // services.
                    Icon(Icons.Filled.ArrowBack, L10n.t("trade_back"), tint = Gold)
                }
            }
}
