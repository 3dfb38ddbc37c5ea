/*
 * Wraps a detail-navigation callback as a no-argument click action that always opens the "DEMO"
 * entry.
 */
package com.dravidex.app.ui.screens.wallet

internal class DemoNavigateAction(
    private val onNavigateToDetail: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigateToDetail("DEMO")
    }
}
