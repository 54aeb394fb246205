/*
 * Shows one group's pending invitations and lets the user issue a new link for an invitation or
 * cancel one. The screen reads four flows from InvitationsViewModel: the list state, the id of the
 * invitation being worked on, a freshly issued share link and a one-off message. Row buttons call
 * into the ViewModel. A revealed link opens a share dialog. A message becomes a snackbar and is
 * consumed once it is gone. Cancelling goes through a local confirmation state before revoke is
 * called.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.data.remote.InvitationDto
import com.peldafen.expensedivider.ui.common.AsyncContent
import com.peldafen.expensedivider.ui.common.ConfirmDialog
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.EmptyState
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.common.RefreshOnReturn
import com.peldafen.expensedivider.ui.common.StatusChip

/**
 * Pending invitations. One row per invitation with status and expiry;
 * per-invitation re-issue and cancel.
 */
@Composable
fun InvitationsScreen(groupId: Long, onBack: () -> Unit) {
    val container = LocalContainer.current
    // The key includes groupId so each group gets its own ViewModel in the owner's store. Without
    // it, opening a second group from the same owner would reuse the first group's instance, which
    // was built with the old groupId.
    val viewModel: InvitationsViewModel = viewModel(
        key = "invitations-$groupId",
        factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because this factory ignores modelClass and always builds
            // InvitationsViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                InvitationsViewModel(container, groupId) as T
        },
    )
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so a
    // backgrounded screen does no UI updates.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val busy by viewModel.busy.collectAsStateWithLifecycle()
    val revealed by viewModel.shareLink.collectAsStateWithLifecycle()
    val message by viewModel.message.collectAsStateWithLifecycle()
    // The host is remembered so snackbars that are queued or showing survive recomposition.
    val snackbars = remember { SnackbarHostState() }
    val context = LocalContext.current
    // Holds the invitation waiting for confirmation, and null means no dialog. It uses plain
    // remember, so a configuration change drops a confirmation that is still open.
    var cancelling by remember { mutableStateOf<InvitationDto?>(null) }

    // Reload whenever the screen is returned to.
    RefreshOnReturn(onRefresh = remember(viewModel) { { viewModel.refresh() } })

    // The effect restarts only when message changes. showSnackbar suspends until the snackbar
    // leaves, so consumeMessage runs only after it has been seen. If a new message arrives first,
    // the running showSnackbar is cancelled and consumeMessage is skipped for the old text.
    LaunchedEffect(message) {
        message?.let { text ->
            snackbars.showSnackbar(text, duration = SnackbarDuration.Long)
            viewModel.consumeMessage()
        }
    }

    EdScreen(
        title = "Pending invitations",
        onBack = onBack,
        snackbarHost = { SnackbarHost(snackbars) },
    ) { padding ->
        AsyncContent(state, { viewModel.load() }) { invitations ->
            if (invitations.isEmpty()) {
                // The Box applies the whole scaffold padding to the empty state. The list branch
                // below takes only the top inset.
                Box(Modifier.padding(padding)) {
                    EmptyState(
                        emoji = "✉️",
                        title = "No pending invitations",
                        body = "Invite someone by Gmail from the Members screen. " +
                            "They'll appear here until they join.",
                    )
                }
            } else {
                // Only the top inset comes from the scaffold padding. The bottom is a fixed 24dp,
                // with a trailing spacer item added after it.
                LazyColumn(
                    contentPadding = PaddingValues(
                        top = padding.calculateTopPadding(),
                        bottom = 24.dp,
                    ),
                ) {
                    // Keys must be unique within the list, and Compose throws on a duplicate.
                    // Keying by id keeps each row's composition attached to its invitation when
                    // the list reloads or reorders.
                    items(invitations, key = { "invitation-${it.id}" }) { invitation ->
                        InvitationRow(
                            invitation = invitation,
                            busy = busy == invitation.id,
                            onResend = { viewModel.resend(invitation) },
                            // Cancelling asks for confirmation first.
                            onRevoke = { cancelling = invitation },
                        )
                    }
                    // Appended after the last row so that it scrolls with the list instead of
                    // overlapping it.
                    item { NavSpacer() }
                }
            }
        }
    }

    // Shows the newly issued link so it can be shared.
    revealed?.let { link ->
        AlertDialog(
            onDismissRequest = viewModel::dismissShare,
            title = { Text("New link for ${link.email}") },
            text = {
                Column {
                    Text("The previous link no longer works. Share this one instead.")
                    Spacer(Modifier.height(12.dp))
                    Surface(
                        shape = MaterialTheme.shapes.small,
                        color = MaterialTheme.colorScheme.surfaceContainerHigh,
                    ) {
                        // The dialog shows link.url but Share sends link.text, so the shared
                        // message can carry more than the URL shown here.
                        Text(
                            link.url,
                            modifier = Modifier.padding(10.dp),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    shareInvitation(context, link.text)
                    viewModel.dismissShare()
                }) { Text("Share") }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissShare) { Text("Close") }
            },
        )
    }

    // The body depends on expenseCount. With 3, it warns that the person is part of 3 expense(s)
    // and stays in the balances. With 0, it only says the link stops working. onConfirm clears
    // cancelling right after calling revoke, so the dialog closes without waiting for the result.
    cancelling?.let { invitation ->
        ConfirmDialog(
            title = "Cancel this invitation?",
            body = if (invitation.expenseCount > 0) {
                "${invitation.email} is part of ${invitation.expenseCount} expense(s). " +
                    "Remove them from those expenses first, or they stay in the " +
                    "group's balances."
            } else {
                "The link stops working. You can invite ${invitation.email} again later."
            },
            confirmLabel = "Cancel invitation",
            destructive = true,
            onConfirm = {
                viewModel.revoke(invitation)
                cancelling = null
            },
            onDismiss = { cancelling = null },
        )
    }
}

/**
 * Stateless card for one invitation. Every action goes out through the two callbacks, and busy
 * comes from the caller comparing the ViewModel's busy id with this invitation's id.
 */
@Composable
internal fun InvitationRow(
    invitation: InvitationDto,
    busy: Boolean,
    onResend: () -> Unit,
    onRevoke: () -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        invitation.email,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // Up to three parts are collected, and null ones are dropped. For example,
                    // with no inviter, a non-empty expiry text E and expenseCount 2, this gives "E
                    // · 2 expense(s)". If all three are absent, an empty Text is still laid out.
                    val meta = listOfNotNull(
                        invitation.invitedBy?.label?.let { "invited by $it" },
                        Dates.expiresIn(invitation.expiresAt)
                            .takeIf { it.isNotEmpty() },
                        invitation.expenseCount.takeIf { it > 0 }
                            ?.let { "$it expense(s)" },
                    )
                    Text(
                        meta.joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Status is compared as a raw string, and only the exact value "declined" gets a
                // chip.
                if (invitation.status == "declined") {
                    StatusChip("Declined")
                }
            }
            Spacer(Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons turn off while this row is busy, so a second new-link or cancel
                // request cannot be sent for the same invitation. Other rows stay enabled.
                OutlinedButton(
                    onClick = onResend,
                    enabled = !busy,
                    modifier = Modifier.weight(1f),
                ) {
                    // The spinner takes the place of the icon and label while the request runs.
                    // weight(1f) keeps the button width the same either way.
                    if (busy) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Icon(Icons.Default.Refresh, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        Text("New link")
                    }
                }
                TextButton(
                    onClick = onRevoke,
                    enabled = !busy,
                ) {
                    Text("Cancel invitation")
                }
            }
        }
    }
}

/** Room at the end of a list so its last row clears the navigation bar. */
@Composable
private fun NavSpacer() {
    Spacer(Modifier.navigationBarsPadding().height(24.dp))
}
