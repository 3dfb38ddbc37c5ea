/*
 * Draws a gold text button labeled with the localized positions_history text. When clicked, it
 * asks the view model to select tab index 1, the same index PositionsSelectHistoryTab passes, so
 * the two must change together.
 */
package com.dravidex.app.ui.screens.positions

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.gold

internal class PositionsTabSwitchButton(
    private val viewModel: PositionsViewModel
) : @Composable (BoxScope) -> Unit {

    @Composable
    override fun invoke(scope: BoxScope) {
        TextButton(
            onClick = { viewModel.selectTab(tab = 1) },
            colors = ButtonDefaults.textButtonColors(contentColor = gold),
        ) {
            Text(L10n.t("positions_history"))
        }
    }
}
