package com.peldafen.expensedivider.ui.activity

import com.peldafen.expensedivider.data.remote.ActivityDto

/** Maps a list index to the content type of the item at that index. */
class ActivityListContentType(
    private val contentType: (ActivityDto) -> Any?,
    private val items: List<ActivityDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
