/*
 * String callback that passes the raw text unchanged to the view model's setAmount.
 */
package com.peldafen.expensedivider.ui.expense

internal class AddExpenseAmountFunction(private val vm: AddExpenseViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        vm.setAmount(value)
    }
}
