/*
 * Maps a list index to the content type of the MemberDto at that index.
 */
package com.peldafen.expensedivider.ui.groups

import com.peldafen.expensedivider.data.remote.MemberDto

class MembersListContentType(
  private val contentType: (MemberDto) -> Any?,
  private val items: List<MemberDto>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
