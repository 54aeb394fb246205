/*
 * Wraps the view model as a String callback that forwards each value to setTitle.
 */
package com.peldafen.expensedivider.ui.expense

internal class AddExpenseTitleFunction(private val vm: com.peldafen.expensedivider.ui.expense.AddExpenseViewModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        vm.setTitle(p1)
    }
}
