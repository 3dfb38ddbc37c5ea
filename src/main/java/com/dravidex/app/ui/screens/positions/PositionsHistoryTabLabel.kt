/*
 * Shows the localized positions_history_tab text, passing the current closed-position count, which
 * is read from the shared state on each composition.
 */
package com.dravidex.app.ui.screens.positions

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.dravidex.app.ui.i18n.L10n

internal class PositionsHistoryTabLabel(
    private val state: State<PositionsState>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(L10n.t("positions_history_tab", state.value.closedPositions.size))
    }
}
