/*
 * Callable that sets a shared boolean state to true; composables reading that state then
 * recompose.
 */
package com.dravidex.app.ui.screens.profile

import androidx.compose.runtime.MutableState

private class ShowDisableDialogAction(
    private val showDisableDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDisableDialog.value = true
    }
}
