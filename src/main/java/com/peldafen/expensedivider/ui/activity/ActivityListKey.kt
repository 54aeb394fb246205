package com.peldafen.expensedivider.ui.activity

import com.peldafen.expensedivider.data.remote.ActivityDto

/** Maps a list index to the key of the item at that index. */
class ActivityListKey(
    private val key: (ActivityDto) -> Any,
    private val items: List<ActivityDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
