/*
 * Maps every item, whatever its value, to null and never returns anything else.
 */
package com.peldafen.expensedivider.ui.friends

private object GroupListNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
