/*
 * Adapts a per-item content-type selector into an index lookup; an out-of-range index throws from
 * the list access.
 */
package com.peldafen.expensedivider.ui.groups

// Maps an index to the content type of the expense item at that position.
private class GroupItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
