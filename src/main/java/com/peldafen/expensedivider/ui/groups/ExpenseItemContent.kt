/*
 * Renders the expense row at a list index, giving it a navigation callback bound to that row's
 * expense.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.remote.ExpenseDto

// Renders one expense row from a hoisted `OpenExpenseAction` bound to that row's expense.
private class ExpenseItemContent(
    private val items: List<ExpenseDto>,
    private val nav: NavHostController,
) {
    @Composable
    fun Item(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        // Because the callback is keyed on both nav and dto, it is rebuilt only when the
        // controller or the row's expense changes.
        val open = remember(nav, dto) { OpenExpenseAction(nav, dto) }
        GroupExpenseRow(dto, open)
    }
}
