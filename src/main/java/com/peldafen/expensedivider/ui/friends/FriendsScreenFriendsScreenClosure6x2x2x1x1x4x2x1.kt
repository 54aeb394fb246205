package com.peldafen.expensedivider.ui.friends

import androidx.compose.runtime.MutableState

internal class FriendsScreenFriendsScreenClosure6x2x2x1x1x4x2x1(
    private val friend: FriendsViewModel.FriendItem,
    private val friendToDelete: MutableState<FriendsViewModel.FriendItem?>,
) : () -> Unit {
    override fun invoke() {
        friendToDelete.value = friend
    }
}
