package com.peldafen.expensedivider.ui.friends

internal class FriendsEmptyOpenAddDialog(
    private val viewModel: FriendsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openAddDialog()
    }
}
