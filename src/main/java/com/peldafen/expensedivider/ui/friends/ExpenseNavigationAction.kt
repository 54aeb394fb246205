/*
 * When invoked, navigates to the route built from the held expense's id, pushing that destination
 * onto the controller's back stack.
 */
package com.peldafen.expensedivider.ui.friends

import androidx.navigation.NavHostController

import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.ui.Routes

private class ExpenseNavigationAction(
    private val nav: NavHostController,
    private val expense: ExpenseDto,
) : () -> Unit {
    override fun invoke() {
        nav.navigate(Routes.expense(expense.id))
    }
}
