/*
 * Returns null for any item, so list items get no content type.
 */
package com.peldafen.expensedivider.ui.groups

/** Default content type for list items: none. */
internal object GroupItemsNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
