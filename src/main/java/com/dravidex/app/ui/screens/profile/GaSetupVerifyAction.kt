/*
 * Callback that passes the code currently held in codeState to viewModel.verify when invoked.
 */
package com.dravidex.app.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class GaSetupVerifyAction(
    val viewModel: GaViewModel,
    val codeState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        viewModel.verify(codeState.value)
    }
}
