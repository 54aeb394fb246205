/*
 * Fallback key mapping returning null for any item, whatever its type.
 */
package com.peldafen.expensedivider.ui.groups

/** A default per-item mapping for one of [GroupsScreen]'s lists; every item maps to `null`. */
internal object GroupsScreenNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
