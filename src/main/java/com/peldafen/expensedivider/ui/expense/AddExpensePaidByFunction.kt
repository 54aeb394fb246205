/*
 * Wraps the view model as a Long callback that forwards each value to setPaidBy.
 */
package com.peldafen.expensedivider.ui.expense

internal class AddExpensePaidByFunction(private val vm: com.peldafen.expensedivider.ui.expense.AddExpenseViewModel) : (Long) -> Unit {
    override fun invoke(p1: Long) {
        vm.setPaidBy(p1)
    }
}
