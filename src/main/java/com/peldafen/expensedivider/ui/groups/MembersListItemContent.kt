/*
 * Draws one row of a group's members list. It looks up the MemberDto for the index, builds a title
 * and a detail line, and passes them with two remembered lambdas to EdListItem. The second lambda
 * also gets the screen data, the admin flag, the current user id and the pending-removal state.
 * Change flags for scope and index are derived as in the search row, and the composer may skip the
 * row.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda

import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.MemberDto
import com.peldafen.expensedivider.ui.common.EdListItem

/**
 * myUserId is read through State during composition, so the row's composition reads its current
 * value.
 */
class MembersListItemContent(
  private val items: List<MemberDto>,
  private val myUserId: State<Long?>,
  private val data: MembersViewModel.Data?,
  private val isAdmin: Boolean,
  private val confirmRemove: MutableState<MemberDto?>,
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
        if ((changed and 6) == 0) {
            dirty = changed or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            val member = this.items[index]
            composer.startReplaceGroup(-247807996)
            sourceInformation(composer, "CN(member)*246@9206L39,247@9282L545,239@8762L1088:MembersScreen.kt#dssn1u")
            // A member whose id equals myUserId's value gets (you) appended; for example, id 7
            // with myUserId 7 yields the name followed by (you).
            val name = member.name + if (member.id == this.myUserId.value) " (you)" else ""
            // Null parts are dropped before joining. A non-admin with no username and a nonzero
            // net gets an empty line. An admin with username u1 who is settled up gets @u1 · admin
            // · settled up.
            val extra = listOfNotNull(
                member.username?.let { "@$it" },
                if (member.isAdmin) "admin" else null,
                if (Money.isZero(member.net)) "settled up" else null,
            ).joinToString(separator = " · ")
            EdListItem(
                name,
                extra,
                rememberComposableLambda(335825214, true, MembersScreenMembersScreenClosure5x2x1x1x3x2(member), composer, 54),
                rememberComposableLambda(864065663, true, MembersScreenMembersScreenClosure5x2x1x1x3x3(member, this.data, this.isAdmin, this.myUserId, this.confirmRemove), composer, 54),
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
