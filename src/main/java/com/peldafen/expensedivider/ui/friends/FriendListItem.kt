/*
 * Renders one friend row of a lazy list, picked by index, and wires in open and delete-request
 * actions built from the shared navigation controller and delete state.
 */
package com.peldafen.expensedivider.ui.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

internal class FriendListItem(
    private val items: List<FriendsViewModel.FriendItem>,
    private val nav: NavHostController,
    private val friendToDelete: MutableState<FriendsViewModel.FriendItem?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val friend = items[index]
        // Remembering on nav and friend keeps the same action object across recompositions until
        // either changes.
        val openFriend = remember(nav, friend) { FriendNavAction(nav, friend) }
        // The delete action receives the shared friendToDelete state and is rebuilt only when
        // friend changes.
        val askDelete = remember(friend) { FriendDeleteAction(friend, friendToDelete) }
        FriendRow(
            friend = friend,
            onOpen = openFriend,
            onRequestDelete = askDelete,
        )
    }
}
