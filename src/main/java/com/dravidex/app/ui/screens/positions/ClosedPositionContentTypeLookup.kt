/*
 * Turns a list index into that item's content type by applying the given function to it.
 */
package com.dravidex.app.ui.screens.positions

class ClosedPositionContentTypeLookup(

    private val contentType: (Any?) -> Any?,

    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
