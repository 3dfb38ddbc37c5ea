/*
 * A click handler that asks the view model to select tab index 0.
 */
package com.dravidex.app.ui.screens.positions

internal class PositionsSelectOpenTab(
    private val viewModel: PositionsViewModel
) : () -> Unit {

    public override fun invoke() {
        viewModel.selectTab(tab = 0)
    }
}
