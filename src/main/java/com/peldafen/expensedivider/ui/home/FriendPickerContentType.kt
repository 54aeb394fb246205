package com.peldafen.expensedivider.ui.home

import com.peldafen.expensedivider.data.remote.GroupDto

// Turns a list index into the content type of the item at that index.
class FriendPickerContentType(
  private val contentType: (GroupDto) -> Any?,
  private val items: List<GroupDto>,
) : (Int) -> Any? {
  override operator fun invoke(index: Int): Any? = contentType(items[index])
}
