/*
 * Click callback that navigates the outer controller to the route of the expense it was built
 * with.
 */
package com.peldafen.expensedivider.ui.home

import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.ui.Routes

internal class HomeOpenExpense(private val nav: NavHostController, private val expense: ExpenseDto) :
    () -> Unit {
  override operator fun invoke() {
    nav.navigate(Routes.expense(expense.id))
  }
}
