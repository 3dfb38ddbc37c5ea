package com.dravidex.app.ui.screens.positions

// Default content type for closed position items: none for every item.
object ClosedPositionDefaultContentType : (Any?) -> Any? {

    /**
     * The item is ignored, so every closed position shares one content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
