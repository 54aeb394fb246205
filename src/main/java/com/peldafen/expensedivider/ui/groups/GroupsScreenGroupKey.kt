/*
 * Same index-to-item lookup as GroupsScreenInvitationKey, for the list of groups.
 */
package com.peldafen.expensedivider.ui.groups

/** The item-key mapping for [GroupsScreen]'s list of groups. */
private class GroupsScreenGroupKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
