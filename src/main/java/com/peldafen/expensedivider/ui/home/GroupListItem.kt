/*
 * Draws one group in a lazy list with its name, a member-count subtitle and a 36 dp group mark,
 * and passes the tapped group to onPick.
 */
package com.peldafen.expensedivider.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.ui.common.EdListItem
import com.peldafen.expensedivider.ui.common.GroupMark

internal class GroupListItem(
    private val items: List<GroupDto>,
    private val onPick: (GroupDto) -> Unit,
) {

    @Composable
    fun LazyItemScope.Item(index: Int) {
        val group = items[index]
        // The click lambda is remembered with onPick and group as keys, so the same instance is
        // reused across recompositions until either one changes.
        EdListItem(
            title = group.name,
            subtitle = "${group.memberCount} members",
            leading = { GroupMark(icon = group.icon, name = group.name, size = 36.dp) },
            onClick = remember(onPick, group) { { onPick(group) } },
        )
    }
}
