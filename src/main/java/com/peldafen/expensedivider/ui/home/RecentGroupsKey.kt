package com.peldafen.expensedivider.ui.home

// Turns a list index into the key of the item at that index.
class RecentGroupsKey<T>(
  private val key: (T) -> Any,
  private val items: List<T>,
) : (Int) -> Any {
  override operator fun invoke(index: Int): Any = key(items[index])
}
