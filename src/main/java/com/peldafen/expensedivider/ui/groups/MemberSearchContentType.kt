/*
 * Maps a list index to the content type of the SearchUserDto at that index.
 */
package com.peldafen.expensedivider.ui.groups

import com.peldafen.expensedivider.data.remote.SearchUserDto

class MemberSearchContentType(
  private val contentType: (SearchUserDto) -> Any?,
  private val items: List<SearchUserDto>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
