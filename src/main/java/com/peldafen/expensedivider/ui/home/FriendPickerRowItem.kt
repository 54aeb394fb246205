/*
 * Builds one lazy-list row for a friend group: the index selects the group, and a tap calls onPick
 * with that group.
 */
package com.peldafen.expensedivider.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.peldafen.expensedivider.data.remote.GroupDto

internal class FriendPickerRowItem(
    private val items: List<GroupDto>,
    private val onPick: (GroupDto) -> Unit,
) {

    @Composable
    fun LazyItemScope.Item(index: Int) {
        // index must lie within items, or this lookup throws.
        val friendGroup = items[index]
        FriendPickerRow(
            group = friendGroup,
            onClick = remember(onPick, friendGroup) { { onPick(friendGroup) } },
        )
    }
}
