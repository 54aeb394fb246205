/*
 * Maps a list index to the content type of the item at that index in items.
 */
package com.peldafen.expensedivider.ui.home

internal class RecentExpensesContentType<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
