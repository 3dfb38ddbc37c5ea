/*
 * Callback object that calls startSetup on the given view model.
 */
package com.dravidex.app.ui.screens.profile

internal class GaSetupStartAction(private val viewModel: GaViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startSetup()
    }
}
