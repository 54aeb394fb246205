/*
 * Draws the expense row at a given index as a lazy-list item lambda, pairing each row with a click
 * handler built from nav and that expense.
 */
package com.peldafen.expensedivider.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.peldafen.expensedivider.data.remote.ExpenseDto

internal class RecentExpensesItemContent(
    private val items: List<ExpenseDto>,
    private val nav: NavHostController,
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(it: LazyItemScope, index: Int) {
        val item = items[index]
        // remember keyed on nav and item keeps the same HomeOpenExpense across recompositions
        // until either of them changes.
        ExpenseRow(item, remember(nav, item) { HomeOpenExpense(nav, item) })
    }
}
