/*
 * Turns a per-item key selector into an index lookup over the captured invitation list.
 */
package com.peldafen.expensedivider.ui.groups

// Maps an index to the key of the invitation item at that position.
private class InvitationItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
