/*
 * Wraps the view model as a Long callback that forwards each value to setPaidBy.
 */
package com.peldafen.expensedivider.ui.expense

internal class AddExpensePaidByFunction(private val vm: AddExpenseViewModel) : (Long) -> Unit {
    override fun invoke(userId: Long) {
        vm.setPaidBy(userId)
    }
}
