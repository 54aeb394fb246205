/*
 * Renders one group row by index, handing it a remembered click callback that opens that group's
 * detail screen.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.ui.home.GroupRow

/** One group row in [GroupsScreen]'s groups section. */
@Composable
internal fun LazyItemScope.GroupRowItem(
    items: List<GroupDto>,
    index: Int,
    nav: NavHostController,
) {
    val dto = items[index]
    // Remembered on nav and dto so recomposition reuses the callback until either changes.
    val open = remember(nav, dto) { GroupsScreenOpenGroup(nav, dto) }
    GroupRow(dto, open)
}
