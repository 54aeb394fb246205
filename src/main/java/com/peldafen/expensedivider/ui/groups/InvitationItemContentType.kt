/*
 * Turns a per-item content-type selector into an index lookup; an out-of-range index throws from
 * the list.
 */
package com.peldafen.expensedivider.ui.groups

// Maps an index to the content type of the invitation item at that position.
private class InvitationItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
