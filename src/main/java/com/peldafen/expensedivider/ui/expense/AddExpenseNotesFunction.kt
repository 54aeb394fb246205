/*
 * String callback that hands each value straight to the view model's setNotes.
 */
package com.peldafen.expensedivider.ui.expense

internal class AddExpenseNotesFunction(private val vm: AddExpenseViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        vm.setNotes(value)
    }
}
