/*
 * Draws one row of the member search list. It looks up the SearchUserDto for the index and shows
 * it through EdListItem with two remembered lambdas; the second lambda also uses the view model
 * and the busy state. It works the Composer directly, deriving change flags for scope and index
 * and skipping the row when the composer allows.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda

import com.peldafen.expensedivider.data.remote.SearchUserDto
import com.peldafen.expensedivider.ui.common.EdListItem

class MemberSearchItemContent(
  private val items: List<SearchUserDto>,
  private val vm: MembersViewModel,
  private val busy: State<Long?>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Compose change flags for the scope and index arguments
        var dirty = changed
        // When the caller has not reported on the scope or the index, the composer is asked
        // directly: 4 or 32 means changed, 2 or 16 means unchanged.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Worked case: changed is 0 and both scope and index are unchanged, so dirty is 18; 18 and
        // 0x93 is 18, not 146, so the body runs.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            val user = this.items[index]
            composer.startReplaceGroup(1956635291)
            sourceInformation(composer, "CN(user)*302@12009L49,303@12095L127,299@11818L427:MembersScreen.kt#dssn1u")
            // The title is the name, or the username when the name is blank, or an empty string
            // when that username is null. The subtitle is @username, or null.
            EdListItem(
                (user.name.ifBlank { user.username } ?: ""),
                user.username?.let { "@$it" },
                rememberComposableLambda(-833841444, true, MembersScreenMembersScreenClosure5x2x1x1x7x3(user), composer, 54),
                rememberComposableLambda(-611929763, true, MembersScreenMembersScreenClosure5x2x1x1x7x4(this.vm, user, this.busy), composer, 54),
                null,
                null,
                composer,
                3456, 48)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
