/*
 * Maps a list index to the content type computed for that item.
 */
package com.peldafen.expensedivider.ui.friends

internal class AddToGroupDialogContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
