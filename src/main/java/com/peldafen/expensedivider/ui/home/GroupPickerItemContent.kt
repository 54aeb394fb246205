/*
 * Draws the group row at an index of a picker list: the group's mark and name, its member count as
 * the subtitle, and a click that hands that GroupDto to onPick.
 */
package com.peldafen.expensedivider.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.ui.common.EdListItem
import com.peldafen.expensedivider.ui.common.GroupMark

class GroupPickerItemContent(
  private val items: List<GroupDto>,
  private val onPick: (GroupDto) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // An index outside items throws.
    val group: GroupDto = items[index]
    EdListItem(title = group.name, subtitle = "${group.memberCount} members", leading = {
      GroupMark(icon = group.icon, name = group.name, size = 36.dp)
    }, onClick = { onPick(group) })
  }
}
