/*
 * Looks up a content type by position by applying contentType to items[index], which must exist.
 */
package com.peldafen.expensedivider.ui.friends

private class FriendListContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
