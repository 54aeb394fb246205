/*
 * String callback that passes the raw text unchanged to the view model's setAmount.
 */
package com.peldafen.expensedivider.ui.expense

internal class AddExpenseAmountFunction(private val vm: com.peldafen.expensedivider.ui.expense.AddExpenseViewModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        vm.setAmount(p1)
    }
}
