/*
 * Draws the friend row at an index of a picker list: the friend's avatar and name, the fixed
 * subtitle Ungrouped 1-on-1, and a click that hands that GroupDto to onPick.
 */
package com.peldafen.expensedivider.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.ui.common.Avatar
import com.peldafen.expensedivider.ui.common.EdListItem

class FriendPickerItemContent(
  private val items: List<GroupDto>,
  private val onPick: (GroupDto) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // An index outside items throws.
    val friend: GroupDto = items[index]
    EdListItem(title = friend.name, subtitle = "Ungrouped 1-on-1", leading = {
      Avatar(name = friend.name, size = 36.dp)
    }, onClick = { onPick(friend) })
  }
}
