package com.peldafen.expensedivider.ui.friends

import androidx.compose.runtime.MutableState

internal class FriendsAskRemove(
    private val friend: FriendsViewModel.FriendItem,
    private val friendToDelete: MutableState<FriendsViewModel.FriendItem?>,
) : () -> Unit {
    override fun invoke() {
        friendToDelete.value = friend
    }
}
