package com.peldafen.expensedivider.ui.friends

internal class FriendsPullRefresh(
    private val viewModel: FriendsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.pullRefresh()
    }
}
