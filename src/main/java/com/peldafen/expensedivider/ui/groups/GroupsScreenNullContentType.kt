/*
 * Fallback content-type mapping that returns null for every item, ignoring its argument entirely.
 */
package com.peldafen.expensedivider.ui.groups

/** A default `contentType` mapping for [GroupsScreen]'s items; every item maps to `null`. */
internal object GroupsScreenNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
