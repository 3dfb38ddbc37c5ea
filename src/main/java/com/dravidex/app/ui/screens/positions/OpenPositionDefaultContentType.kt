package com.dravidex.app.ui.screens.positions

// Default content type for open position items: none for every item.
object OpenPositionDefaultContentType : (Any?) -> Any? {

    /**
     * The item is ignored, so every open position shares one content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
