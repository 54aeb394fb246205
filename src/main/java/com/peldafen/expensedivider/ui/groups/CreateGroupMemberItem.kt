/*
 * Draws one member-search result as a chip in a lazy list: the chip is selected when the user's id
 * matches an entry in the shared members state, and clicks go to a ToggleMemberAction built from
 * that selection, the view model and the user.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.peldafen.expensedivider.data.remote.SearchUserDto

// Item content for the member list: a chip that is selected when the user is already among the group members.
@Composable
fun LazyItemScope.CreateGroupMemberItem(
    items: List<SearchUserDto>,
    vm: CreateGroupViewModel,
    membersDelegate: State<List<SearchUserDto>>,
    index: Int,
) {
    val user = items[index]
    // Matching is by id, not by object equality, so an entry whose other fields differ still
    // counts as selected.
    val selected = membersDelegate.value.any { it.id == user.id }
    // Because selected is a remember key, a new action is built whenever membership flips.
    val onClick = remember(selected, vm, user) { ToggleMemberAction(selected, vm, user) }
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { CreateGroupMemberLabel(user) },
        leadingIcon = { CreateGroupMemberIcon(user) },
        trailingIcon = if (selected) {
            { Icon(Icons.Filled.Check, contentDescription = null) }
        } else
            null,
    )
}
