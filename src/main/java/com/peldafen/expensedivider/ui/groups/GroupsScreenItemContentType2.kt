/*
 * Same lookup as the first content-type adapter, kept separate for the second list's items and
 * function.
 */
package com.peldafen.expensedivider.ui.groups

/** A second, identically shaped item-content-type mapping for a separate list in [GroupsScreen]. */
internal class GroupsScreenItemContentType2(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
