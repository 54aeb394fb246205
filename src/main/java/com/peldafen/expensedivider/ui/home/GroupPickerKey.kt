package com.peldafen.expensedivider.ui.home

import com.peldafen.expensedivider.data.remote.GroupDto

// Turns a list index into the key of the item at that index.
class GroupPickerKey(
  private val key: (GroupDto) -> Any,
  private val items: List<GroupDto>,
) : (Int) -> Any {
  override operator fun invoke(index: Int): Any = key(items[index])
}
