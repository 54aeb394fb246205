/*
 * Binds one invitation to the view model's decline call, so a card can hold a no-argument click
 * handler.
 */
package com.peldafen.expensedivider.ui.groups

import com.peldafen.expensedivider.data.remote.ReceivedInvitationDto

/** A callback declining [invitation] in [GroupsScreen]'s list. */
internal class GroupsScreenDeclineInvitation(
    private val vm: GroupsViewModel,
    private val invitation: ReceivedInvitationDto,
) : () -> Unit {
    override fun invoke() = vm.decline(invitation)
}
