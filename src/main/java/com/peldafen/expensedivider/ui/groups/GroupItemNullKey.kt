/*
 * A key selector that yields null for any item.
 */
package com.peldafen.expensedivider.ui.groups

// Returns null for every expense item.
private object GroupItemNullKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
