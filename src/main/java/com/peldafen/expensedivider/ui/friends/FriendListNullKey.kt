/*
 * Maps every item to null regardless of its value and never returns anything else.
 */
package com.peldafen.expensedivider.ui.friends

private object FriendListNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
