/*
 * Same lookup as GroupsScreenInvitationContentType, for the list of groups.
 */
package com.peldafen.expensedivider.ui.groups

/** The item-content-type mapping for [GroupsScreen]'s list of groups. */
internal class GroupsScreenGroupContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
