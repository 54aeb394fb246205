/*
 * Fallback content-type mapping returning null for any item, whatever its type.
 */
package com.peldafen.expensedivider.ui.groups

/** The default `contentType` mapping for [GroupsScreen]'s list of groups; every item maps to `null`. */
internal object GroupsScreenGroupNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
