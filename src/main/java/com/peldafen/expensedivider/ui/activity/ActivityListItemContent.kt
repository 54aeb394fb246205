/*
 * Supplies per-index content for a lazy activity list: each index looks up its entry and draws an
 * ActivityRow whose click opens that entry's group.
 */
package com.peldafen.expensedivider.ui.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.peldafen.expensedivider.data.remote.ActivityDto

/** Item content of the activity list: one [ActivityRow] per entry. */
class ActivityListItemContent(
    private val items: List<ActivityDto>,
    private val showGroupName: Boolean,
    private val onOpenGroup: (Long) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // The click lambda is remembered per listener and entry, so recompositions reuse the same
        // lambda while neither changes.
        val onClick = remember(onOpenGroup, entry) { { onOpenGroup(entry.group.id) } }
        ActivityRow(entry, showGroupName, onClick)
    }
}
