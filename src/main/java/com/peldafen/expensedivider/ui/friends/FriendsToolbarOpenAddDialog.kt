/*
 * Callback that asks the given FriendsViewModel to open its add dialog.
 */
package com.peldafen.expensedivider.ui.friends

internal class FriendsToolbarOpenAddDialog(
    private val viewModel: FriendsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openAddDialog()
    }
}
