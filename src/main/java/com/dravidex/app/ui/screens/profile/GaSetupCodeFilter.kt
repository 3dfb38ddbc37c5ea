package com.dravidex.app.ui.screens.profile

import androidx.compose.runtime.MutableState

// Accepts input of up to 6 characters and keeps only its digits.
internal class GaSetupCodeFilter(private val codeState: MutableState<String>) : (String) -> Unit {
    /**
     * Length is checked before filtering: "12-345" becomes "12345", but a 7-character paste is
     * ignored entirely.
     */
    override fun invoke(input: String) {
        if (input.length <= 6) {
            codeState.value = input.filter { c -> c.isDigit() }
        }
    }
}
