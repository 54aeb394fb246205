/*
 * Supplies a null content type for every item, whatever it holds.
 */
package com.peldafen.expensedivider.ui.friends

private object FriendDetailScreenNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
