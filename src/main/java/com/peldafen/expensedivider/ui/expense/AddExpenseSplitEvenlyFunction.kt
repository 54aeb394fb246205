/*
 * No-argument callback that calls splitPercentEvenly on the view model each time it runs.
 */
package com.peldafen.expensedivider.ui.expense

internal class AddExpenseSplitEvenlyFunction(private val vm: AddExpenseViewModel) : () -> Unit {
    override fun invoke() {
        vm.splitPercentEvenly()
    }
}
