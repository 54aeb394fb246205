/*
 * Turns a per-friend key function into an index-based lookup over a fixed list, so index must lie
 * within items.
 */
package com.peldafen.expensedivider.ui.friends

/** Maps a list index to the key of the item at that index in [items]. */
internal class FriendItemKeyAdapter(
    private val key: (FriendsViewModel.FriendItem) -> Any,
    private val items: List<FriendsViewModel.FriendItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
