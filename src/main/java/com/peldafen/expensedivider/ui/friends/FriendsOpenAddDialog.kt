/*
 * Wraps the view model's openAddDialog call as a no-argument callback.
 */
package com.peldafen.expensedivider.ui.friends

internal class FriendsOpenAddDialog(
    private val viewModel: FriendsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.openAddDialog()
}
