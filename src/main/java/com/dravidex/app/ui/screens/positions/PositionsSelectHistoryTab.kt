/*
 * A click handler that asks the view model to select tab index 1.
 */
package com.dravidex.app.ui.screens.positions

internal class PositionsSelectHistoryTab(
    private val viewModel: PositionsViewModel
) : () -> Unit {

    public override fun invoke() {
        viewModel.selectTab(tab = 1)
    }
}
