/*
 * Adapts one ExpenseDto into a lazy-list item: expenseClick builds its click handler from the
 * navigation controller, and GroupExpenseRow draws the row with it.
 */
package com.peldafen.expensedivider.ui.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.ui.groups.GroupExpenseRow

/**
 * Renders a single expense row of the friend's expense list.
 *
 * The click handler is remembered, keyed on ([nav], `dto`), so it is only recreated when the
 * navigation controller or the expense changes.
 */
internal class FriendDetailExpenseItem(
    private val nav: NavHostController,
) {
    @Composable
    operator fun LazyItemScope.invoke(dto: ExpenseDto) {
        // Keying on dto means a reused list slot that now shows another expense gets a handler for
        // that expense, not the earlier one.
        val onClick = remember(nav, dto) { expenseClick(nav, dto) }
        GroupExpenseRow(dto, onClick)
    }
}
