/*
 * Lets a per-expense key function serve an index-based list API, so index must lie within items.
 */
package com.peldafen.expensedivider.ui.groups

import com.peldafen.expensedivider.data.remote.ExpenseDto

/** Maps a list index to the key of the item at that index in [items]. */
internal class GroupItemKeyAdapter(
    private val key: (ExpenseDto) -> Any,
    private val items: List<ExpenseDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
