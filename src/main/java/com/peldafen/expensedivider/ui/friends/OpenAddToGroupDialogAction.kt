/*
 * Opens the add-to-group dialog on the held view model when invoked.
 */
package com.peldafen.expensedivider.ui.friends

private class OpenAddToGroupDialogAction(
    private val viewModel: FriendDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openAddToGroupDialog()
    }
}
