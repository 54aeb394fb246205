/*
 * A callback that writes its bound invitation into a shared mutable state holder; running it for
 * another card overwrites the earlier value.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.runtime.MutableState
import com.peldafen.expensedivider.data.remote.InvitationDto

// Hoisted `ConfirmRevokeAction` marking one card's invitation as awaiting revoke confirmation.
internal class ConfirmRevokeAction(
    private val confirmRevokeState: MutableState<InvitationDto>,
    private val invitation: InvitationDto,
) : () -> Unit {
    override fun invoke() {
        confirmRevokeState.value = invitation
    }
}
