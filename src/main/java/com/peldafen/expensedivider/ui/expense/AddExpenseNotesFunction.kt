/*
 * String callback that hands each value straight to the view model's setNotes.
 */
package com.peldafen.expensedivider.ui.expense

internal class AddExpenseNotesFunction(private val vm: com.peldafen.expensedivider.ui.expense.AddExpenseViewModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        vm.setNotes(p1)
    }
}
