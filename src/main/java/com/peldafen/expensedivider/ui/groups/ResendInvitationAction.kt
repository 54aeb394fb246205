/*
 * Binds one invitation to the invitations view model's resend call, giving that invitation's card
 * a no-argument callback.
 */
package com.peldafen.expensedivider.ui.groups

import com.peldafen.expensedivider.data.remote.InvitationDto

// Hoisted `ResendInvitationAction` rebinding `viewModel.resend(invitation)` to one card's resend button.
internal class ResendInvitationAction(
    private val viewModel: InvitationsViewModel,
    private val invitation: InvitationDto,
) : () -> Unit {
    override fun invoke() = viewModel.resend(invitation)
}
