/*
 * Renders one expense row of a lazy list, building each row's tap handler from the navigation
 * controller and that row's expense.
 */
package com.peldafen.expensedivider.ui.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.ui.groups.GroupExpenseRow

internal class FriendDetailItemContent(
    private val items: List<ExpenseDto>,
    private val nav: NavHostController,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must be within the bounds of items, or this throws.
        val dto = items[index]
        // Keyed on nav and dto, so the handler is rebuilt only when one of them changes, not on
        // every recomposition.
        val onTap = remember(nav, dto) { FriendDetailExpenseClick(nav, dto) }
        GroupExpenseRow(dto, onTap)
    }
}
