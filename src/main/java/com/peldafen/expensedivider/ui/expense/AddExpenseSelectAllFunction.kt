/*
 * Wraps the view model as a no-argument callback that calls selectAll each time.
 */
package com.peldafen.expensedivider.ui.expense

internal class AddExpenseSelectAllFunction(private val vm: AddExpenseViewModel) : () -> Unit {
    override fun invoke() {
        vm.selectAll()
    }
}
