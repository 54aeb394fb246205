/*
 * Turns a per-friend content-type function into an index-based lookup over a fixed friend list.
 */
package com.peldafen.expensedivider.ui.friends

internal class FriendItemContentTypeAdapter(
    private val contentType: (FriendsViewModel.FriendItem) -> Any?,
    private val items: List<FriendsViewModel.FriendItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
