/*
 * Maps a list index to the key of the MemberDto at that index.
 */
package com.peldafen.expensedivider.ui.groups

import com.peldafen.expensedivider.data.remote.MemberDto

class MembersListKey(
  private val key: (MemberDto) -> Any?,
  private val items: List<MemberDto>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
