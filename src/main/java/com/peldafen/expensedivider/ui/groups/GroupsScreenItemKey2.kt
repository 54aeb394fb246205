/*
 * Same index-to-item lookup as the first key adapter, applied to the second list's key function.
 */
package com.peldafen.expensedivider.ui.groups

/** A second, identically shaped item-key mapping for a separate list in [GroupsScreen]. */
private class GroupsScreenItemKey2(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
