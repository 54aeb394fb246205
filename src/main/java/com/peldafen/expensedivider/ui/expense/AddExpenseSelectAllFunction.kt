/*
 * Wraps the view model as a no-argument callback that calls selectAll each time.
 */
package com.peldafen.expensedivider.ui.expense

internal class AddExpenseSelectAllFunction(private val vm: com.peldafen.expensedivider.ui.expense.AddExpenseViewModel) : Function0<Unit> {
    override fun invoke() {
        vm.selectAll()
    }
}
