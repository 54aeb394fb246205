/*
 * Marks an invitation as awaiting revoke confirmation by writing it into shared Compose state; it
 * revokes nothing itself.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.runtime.MutableState

import com.peldafen.expensedivider.data.remote.InvitationDto

internal class RevokeConfirmAction(
    private val invitation: InvitationDto,
    private val confirmRevoke: MutableState<InvitationDto?>,
) : () -> Unit {
    override fun invoke() {
        confirmRevoke.value = invitation
    }
}
