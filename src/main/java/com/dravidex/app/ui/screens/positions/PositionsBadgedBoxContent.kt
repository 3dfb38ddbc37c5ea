/*
 * Draws a green badge with black text showing how many closed positions the shared state holds,
 * set in the theme's small label type.
 */
package com.dravidex.app.ui.screens.positions

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.dravidex.app.ui.theme.black
import com.dravidex.app.ui.theme.green

internal class PositionsBadgedBoxContent(
    private val state: State<PositionsState>
) : @Composable (BoxScope) -> Unit {

    // Badge with the number of closed positions, capped at "99+".
    @Composable
    override fun invoke(scope: BoxScope) {
        Badge(containerColor = green, contentColor = black) {
            // Counts above 99 collapse to fixed text, so 150 shows "99+" while 99 shows "99".
            // Reading state.value during composition lets the badge recompose when the state
            // changes.
            Text(
                if (state.value.closedPositions.size > 99) "99+" else state.value.closedPositions.size.toString(),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
