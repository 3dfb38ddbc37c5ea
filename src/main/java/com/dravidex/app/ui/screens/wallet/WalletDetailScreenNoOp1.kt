package com.dravidex.app.ui.screens.wallet

// Default callback that does nothing.
internal object WalletDetailScreenNoOp1 : () -> Unit {

    /**
     * Intentionally empty; calling it has no effect at all.
     */
    override operator fun invoke() {}
}
