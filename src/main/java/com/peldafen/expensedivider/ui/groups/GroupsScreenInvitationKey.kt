/*
 * Adapts a per-item key function to index form by looking up the item; an out-of-range index
 * throws.
 */
package com.peldafen.expensedivider.ui.groups

/**
 * A `key` mapping from an index to the key of the item at that index in [items], used in
 * [GroupsScreen].
 */
private class GroupsScreenInvitationKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
