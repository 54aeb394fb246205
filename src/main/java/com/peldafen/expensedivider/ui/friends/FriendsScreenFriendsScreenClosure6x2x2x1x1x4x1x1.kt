package com.peldafen.expensedivider.ui.friends

import androidx.navigation.NavHostController
import com.peldafen.expensedivider.ui.Routes

internal class FriendsScreenFriendsScreenClosure6x2x2x1x1x4x1x1(
    private val nav: NavHostController,
    private val friend: FriendsViewModel.FriendItem,
) : () -> Unit {
    override fun invoke() {
        nav.navigate(Routes.friend(friend.groupId))
    }
}
