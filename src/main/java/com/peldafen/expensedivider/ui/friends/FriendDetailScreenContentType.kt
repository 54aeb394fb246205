/*
 * Maps a list index to the content type computed for the item at that position.
 */
package com.peldafen.expensedivider.ui.friends

internal class FriendDetailScreenContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
