package com.dravidex.app.ui.components

// No-op click action for an interval chip.
internal object IntervalChipAction : () -> Unit {
    /**
     * Deliberately empty. A single shared object stands in for a click lambda.
     */
    override fun invoke() {}
}
