/*
 * Maps a list index to the key that key computes for the item at that index.
 */
package com.peldafen.expensedivider.ui.home

internal class RecentExpensesKey<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
