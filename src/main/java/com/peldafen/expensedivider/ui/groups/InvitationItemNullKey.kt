/*
 * A key selector that returns null for any invitation item.
 */
package com.peldafen.expensedivider.ui.groups

// Returns null for every invitation item.
private object InvitationItemNullKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
