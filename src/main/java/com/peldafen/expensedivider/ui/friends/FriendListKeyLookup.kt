/*
 * Applies key to the item at the given index; an index outside items throws.
 */
package com.peldafen.expensedivider.ui.friends

private class FriendListKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
