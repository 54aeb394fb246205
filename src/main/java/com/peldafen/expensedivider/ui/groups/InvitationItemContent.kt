/*
 * Renders the invitation card at a list index, with a busy flag taken from a shared busy id and
 * its own resend and revoke callbacks.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.peldafen.expensedivider.data.remote.InvitationDto

// Renders one invitation card from its [InvitationDto] with a busy flag and hoisted resend and revoke actions.
private class InvitationItemContent(
    private val items: List<*>,
    private val vm: InvitationsViewModel,
    private val busyState: State<Long?>,
    private val confirmRevokeState: MutableState<InvitationDto>,
) {
    @Composable
    fun Item(scope: LazyItemScope, index: Int) {
        // The list is untyped, so each element is cast to InvitationDto before use.
        val dto = items[index] as InvitationDto
        // A null busy id leaves every card idle; a busy id of 7 marks only the card whose id is 7.
        val isBusy = busyState.value.let { it != null && it == dto.id }
        val resend = remember(vm, dto) { ResendInvitationAction(vm, dto) }
        val revoke = remember(dto) { ConfirmRevokeAction(confirmRevokeState, dto) }
        InvitationRow(dto, isBusy, resend, revoke)
    }
}
