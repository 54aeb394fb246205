/*
 * Callable that navigates to the route built from one expense's id. The expense is captured at
 * construction, so each expense needs its own instance.
 */
package com.peldafen.expensedivider.ui.friends

import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.ui.Routes

private class OpenExpenseAction(
    private val nav: NavHostController,
    private val expense: ExpenseDto,
) : () -> Unit {
    override fun invoke() = nav.navigate(Routes.expense(expense.id))
}
