/*
 * Builds a no-argument callback that, when run, navigates the given controller to the expense
 * route built from the bound expense's id.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.ui.Routes

// Hoisted `OpenExpenseAction` navigating to the expense detail route for [expense] — tapping a row in the group's expense list.
internal class OpenExpenseAction(
    private val nav: NavHostController,
    private val expense: ExpenseDto,
) : () -> Unit {
    override fun invoke() = nav.navigate(Routes.expense(expense.id))
}
