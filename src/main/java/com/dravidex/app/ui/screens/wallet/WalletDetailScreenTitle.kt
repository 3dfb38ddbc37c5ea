/*
 * Draws the given title string as bold gold text, with no other styling or behaviour.
 */
package com.dravidex.app.ui.screens.wallet

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.dravidex.app.ui.theme.Gold

internal class WalletDetailScreenTitle(private val title: String) {

    @Composable
    operator fun invoke() {
                Text(title, color = Gold, fontWeight = FontWeight.Bold)
            }
}
