/*
 * Binds one invitation to the view model's accept call; each invocation builds a new
 * group-navigation callback that accept may use to open the group.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.remote.ReceivedInvitationDto

/** A callback accepting [invitation] in [GroupsScreen]'s list. */
internal class GroupsScreenAcceptInvitation(
    private val vm: GroupsViewModel,
    private val invitation: ReceivedInvitationDto,
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() = vm.accept(invitation, GroupsScreenNavigateToGroup(nav))
}
