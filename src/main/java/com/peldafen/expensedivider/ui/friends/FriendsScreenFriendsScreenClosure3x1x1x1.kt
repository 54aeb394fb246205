package com.peldafen.expensedivider.ui.friends

internal class FriendsScreenFriendsScreenClosure3x1x1x1(
    private val viewModel: FriendsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openAddDialog()
    }
}
