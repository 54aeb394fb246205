/*
 * Adapts a per-item key function to list indices; an out-of-range index throws.
 */
package com.peldafen.expensedivider.ui.groups

// Maps a list index to the key of the item at that index.
class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
