/*
 * Renders the closed position at a lazy-list index as a ClosedPositionCard, reading it from the
 * list captured at construction.
 */
package com.dravidex.app.ui.screens.positions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dravidex.app.domain.model.Position

class ClosedPositionItemContent(

    private val items: List<Position>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Any index outside the list's bounds throws.
        ClosedPositionCard(position = items[index])
    }
}
