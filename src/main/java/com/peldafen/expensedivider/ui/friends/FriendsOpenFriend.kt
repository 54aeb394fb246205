package com.peldafen.expensedivider.ui.friends

import androidx.navigation.NavHostController
import com.peldafen.expensedivider.ui.Routes

internal class FriendsOpenFriend(
    private val nav: NavHostController,
    private val friend: FriendsViewModel.FriendItem,
) : () -> Unit {
    override fun invoke() {
        nav.navigate(Routes.friend(friend.groupId))
    }
}
