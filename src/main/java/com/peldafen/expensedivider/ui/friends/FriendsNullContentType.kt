/*
 * A function object that returns null for every item, whatever its type.
 */
package com.peldafen.expensedivider.ui.friends

internal object FriendsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
