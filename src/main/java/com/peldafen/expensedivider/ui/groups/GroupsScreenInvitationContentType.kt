/*
 * Adapts a per-item content-type function to index form: the index selects the item, whose result
 * becomes the type.
 */
package com.peldafen.expensedivider.ui.groups

/**
 * A `contentType` mapping from an index to the content type of the item at that index in
 * [items], used in [GroupsScreen].
 */
internal class GroupsScreenInvitationContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
