/*
 * Renders one invitation card by index, marking it selected when its id equals the busyInvite
 * state's value and supplying remembered accept and decline callbacks.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.remote.ReceivedInvitationDto

/** One pending invitation card in [GroupsScreen]'s invitations section. */
@Composable
internal fun LazyItemScope.GroupInvitationItem(
    items: List<ReceivedInvitationDto>,
    index: Int,
    vm: GroupsViewModel,
    nav: NavHostController,
    busyInvite: State<Long?>,
) {
    val dto = items[index]
    val selected = busyInvite.value == dto.id
    // Keys include dto, so a changed invitation at this index gets new callbacks rather than
    // acting on the old one.
    val accept = remember(vm, dto, nav) { GroupsScreenAcceptInvitation(vm, dto, nav) }
    val decline = remember(vm, dto) { GroupsScreenDeclineInvitation(vm, dto) }
    InvitationCard(dto, selected, accept, decline)
}
