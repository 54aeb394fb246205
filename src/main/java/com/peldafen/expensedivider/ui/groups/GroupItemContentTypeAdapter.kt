/*
 * Turns a per-expense content-type function into an index-based lookup over a fixed list, where
 * null means no type.
 */
package com.peldafen.expensedivider.ui.groups

import com.peldafen.expensedivider.data.remote.ExpenseDto

internal class GroupItemContentTypeAdapter(
    private val contentType: (ExpenseDto) -> Any?,
    private val items: List<ExpenseDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
