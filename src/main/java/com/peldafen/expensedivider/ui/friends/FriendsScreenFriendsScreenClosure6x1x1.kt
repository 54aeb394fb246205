package com.peldafen.expensedivider.ui.friends

internal class FriendsScreenFriendsScreenClosure6x1x1(
    private val viewModel: FriendsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.pullRefresh()
    }
}
