/*
 * Maps a list index to the key of the SearchUserDto at that index.
 */
package com.peldafen.expensedivider.ui.groups

import com.peldafen.expensedivider.data.remote.SearchUserDto

class MemberSearchKey(
  private val key: (SearchUserDto) -> Any?,
  private val items: List<SearchUserDto>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
