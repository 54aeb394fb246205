/*
 * No-argument callback that calls removeReceipt on the view model each time it runs.
 */
package com.peldafen.expensedivider.ui.expense

internal class AddExpenseRemoveReceiptFunction(private val vm: AddExpenseViewModel) : () -> Unit {
    override fun invoke() {
        vm.removeReceipt()
    }
}
