/*
 * Wraps the view model as a String callback that forwards each value to setTitle.
 */
package com.peldafen.expensedivider.ui.expense

internal class AddExpenseTitleFunction(private val vm: AddExpenseViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        vm.setTitle(value)
    }
}
