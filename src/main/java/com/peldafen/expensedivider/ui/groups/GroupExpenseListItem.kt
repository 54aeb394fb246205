/*
 * Renders one expense row of a lazy list, picked by index, with a click handler that navigates to
 * that expense's route.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.ui.Routes

internal class GroupExpenseListItem(
    private val items: List<ExpenseDto>,
    private val nav: NavHostController,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val expense = items[index]
        // Remembering on nav and expense keeps the same lambda across recompositions, so the row
        // gets a stable onOpen until either changes.
        val openExpense =
            remember(nav, expense) {
                { nav.navigate(Routes.expense(expense.id)) }
            }
        GroupExpenseRow(expense = expense, onOpen = openExpense)
    }
}
