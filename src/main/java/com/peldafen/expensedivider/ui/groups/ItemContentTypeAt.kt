/*
 * Adapts a per-item content-type function to list indices; the result may be null.
 */
package com.peldafen.expensedivider.ui.groups

// Maps a list index to the content type of the item at that index.
class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
