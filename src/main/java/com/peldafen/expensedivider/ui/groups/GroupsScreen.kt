/*
 * The Groups tab: invitations received (accept opens the joined group, decline drops it) above
 * the user's groups, with pull to refresh and a way to create a group. Rows come from
 * GroupInvitationItem and GroupRowItem.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.data.remote.ReceivedInvitationDto
import com.peldafen.expensedivider.ui.Routes
import com.peldafen.expensedivider.ui.common.AsyncContent
import com.peldafen.expensedivider.ui.common.EdPullRefresh
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.EmptyState
import com.peldafen.expensedivider.ui.common.GroupMark
import com.peldafen.expensedivider.ui.common.RefreshOnReturn
import com.peldafen.expensedivider.ui.common.SectionHeader
import com.peldafen.expensedivider.ui.common.edViewModel

/** The Groups tab. [nav] is the app's outer controller; [padding] is the bottom bar's. */
@Composable
fun GroupsScreen(nav: NavHostController, padding: PaddingValues) {
    // The view model supplies the load state, the refresh flag, a one-shot snackbar message and
    // the invitation currently being answered.
    val vm = edViewModel { GroupsViewModel(it) }
    val state by vm.state.collectAsStateWithLifecycle()
    val isRefreshing by vm.isRefreshing.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    // This stays a State object rather than being unwrapped with by, so it can be handed whole to
    // each invitation row, which reads the current value itself.
    val busyInvite = vm.busyInvite.collectAsStateWithLifecycle()
    // remember keeps one host across recompositions; a new host on each pass would drop a snackbar
    // that is already showing.
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on vm, so EdPullRefresh gets the same callback instance on every recomposition.
    val onPullRefresh = remember(vm) { GroupsScreenPullRefresh(vm) }
    // The top-bar icon and the empty state's action both use this, so they open the same
    // create-group route.
    val newGroup = { nav.navigate(Routes.CREATE_GROUP) }
    RefreshOnReturn { vm.refresh() }
    // The effect restarts whenever message changes. showSnackbar suspends until the snackbar goes
    // away, and only then is the message consumed. Consuming it first would change the key and
    // cancel the effect before the snackbar is shown.
    LaunchedEffect(message) {
        message?.let {
            snackbarHostState.showSnackbar(it)
            vm.consumeMessage()
        }
    }

    EdScreen(
        title = "Groups",
        actions = {
            IconButton(onClick = newGroup) { Icon(Icons.Default.GroupAdd, contentDescription = "New group") }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { inner ->
        EdPullRefresh(isRefreshing, onPullRefresh, Modifier.fillMaxSize().padding(inner)) {
            // AsyncContent chooses what to draw from state and passes the loaded data to this
            // lambda; a retry calls vm.load().
            AsyncContent(state = state, onRetry = { vm.load() }) { data ->
                val invitations = data.invitations
                // 1-on-1 friends are `[direct]` groups; they belong to the Friends tab.
                val groups = data.groups.filter { it.description != "[direct]" }
                // The empty state shows only when both lists are empty. A user who has no
                // invitations and whose groups are all [direct] ones sees it too.
                if (groups.isEmpty() && invitations.isEmpty()) {
                    Box(Modifier.fillMaxSize()) {
                        EmptyState(
                            emoji = "👥",
                            title = "No groups yet",
                            body = "Create a group to split expenses with several people.",
                            actionLabel = "New group",
                            onAction = newGroup,
                        )
                    }
                } else {
                    // The bottom padding is the bar's padding plus 16dp, so the last row can
                    // scroll clear of the bar; for example, an 80dp bar gives 96dp.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = padding.calculateBottomPadding() + 16.dp),
                    ) {
                        // A section and its header are added only when the section has rows, so no
                        // header is left standing alone.
                        if (invitations.isNotEmpty()) {
                            item { SectionHeader("Invitations") }
                            // No key is passed, so rows are identified by position. Each index's
                            // content type comes through GroupsScreenInvitationContentType.
                            // GroupInvitationItem receives the whole list and the index and looks
                            // up its own invitation.
                            items(
                                count = invitations.size,
                                contentType = GroupsScreenInvitationContentType(GroupsScreenNullContentType, invitations),
                            ) { index -> GroupInvitationItem(invitations, index, vm, nav, busyInvite) }
                        }
                        if (groups.isNotEmpty()) {
                            item { SectionHeader("Your groups") }
                            // The filtered groups use the same pattern;
                            // GroupsScreenGroupNullContentType maps every group to null.
                            items(
                                count = groups.size,
                                contentType = GroupsScreenGroupContentType(GroupsScreenGroupNullContentType, groups),
                            ) { index -> GroupRowItem(groups, index, nav) }
                        }
                    }
                }
            }
        }
    }
}

/** A received invitation: the group, who invited me, its size and expiry, Accept and Decline. */
@Composable
fun InvitationCard(invitation: ReceivedInvitationDto, busy: Boolean, onAccept: () -> Unit, onDecline: () -> Unit) {
    val group = invitation.group
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                GroupMark(group.icon, group.name, 40.dp)
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text column whatever width remains after the mark and the
                // 12dp spacer.
                Column(Modifier.weight(1f)) {
                    Text(group.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    // Falls back to Someone when invitedBy is null or its label is null.
                    Text(
                        "${invitation.invitedBy?.label ?: "Someone"} invited you",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The member count always appears. The expiry part is dropped when
                    // Dates.expiresIn returns an empty string, so the line reads either 5 members
                    // alone or 5 members · followed by the expiry text.
                    val meta = listOfNotNull(
                        "${group.memberCount} members",
                        Dates.expiresIn(invitation.expiresAt).ifEmpty { null },
                    ).joinToString(" · ")
                    Text(meta, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            Spacer(Modifier.height(12.dp))
            // spacedBy with Alignment.End packs the spinner and the buttons against the right
            // edge, 8dp apart.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                // While busy is true, the spinner appears left of the buttons and both buttons are
                // disabled, so neither can be pressed again.
                if (busy) CircularProgressIndicator(Modifier.size(24.dp).align(Alignment.CenterVertically))
                OutlinedButton(onClick = onDecline, enabled = !busy) { Text("Decline") }
                Button(onClick = onAccept, enabled = !busy) { Text("Accept") }
            }
        }
    }
}
