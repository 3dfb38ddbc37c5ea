/*
 * Shows the demo wallet as a WalletCard with localized texts and the demo balance read from the
 * shared wallet state; clicking opens the "DEMO" detail.
 */
package com.dravidex.app.ui.screens.wallet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.dravidex.app.ui.i18n.L10n

@Composable
internal fun LazyItemScope.DemoWalletItem(
    onNavigateToDetail: (String) -> Unit,
    state: State<WalletState>
) {
    val title = L10n.t("wallet_demo")
    val subtitle = L10n.t("wallet_demo_sub")
    val demoBalance = state.value.demoBalance
    // Keyed on the callback, so recompositions reuse the same action until a different navigation
    // lambda arrives.
    val onClick = remember(onNavigateToDetail) { DemoNavigateAction(onNavigateToDetail) }
    WalletCard(
        title,
        subtitle,
        demoBalance,
        "VK",
        onClick
    )
}
