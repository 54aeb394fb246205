/*
 * Builds the members screen for one group, which lists current members, links to pending
 * invitations, searches existing accounts by name and creates email invitation links. All data and
 * actions go through a MembersViewModel that is keyed per group; its flows are collected with
 * lifecycle awareness, and every user action calls back into it. Transient results come back as
 * state: a message becomes a snackbar, and a share link becomes a dialog that can hand the link
 * text to the system share sheet. The removal confirmation is kept in local composition state, and
 * the view model is only called once the user confirms.
 */
package com.peldafen.expensedivider.ui.groups

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.MemberDto
import com.peldafen.expensedivider.data.remote.SearchUserDto
import com.peldafen.expensedivider.ui.common.AsyncContent
import com.peldafen.expensedivider.ui.common.Avatar
import com.peldafen.expensedivider.ui.common.ConfirmDialog
import com.peldafen.expensedivider.ui.common.EdListItem
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.common.RefreshOnReturn
import com.peldafen.expensedivider.ui.common.SectionHeader
import kotlinx.coroutines.launch

@Composable
fun MembersScreen(groupId: Long, onBack: () -> Unit, onInvitations: () -> Unit) {
    val container = LocalContainer.current
    // The key includes groupId, so each group gets its own view model in the same store instead of
    // reusing the first one created. The factory ignores modelClass and always builds a
    // MembersViewModel from the container and group id, which is why the cast is unchecked.
    val viewModel: MembersViewModel = viewModel(
        key = "members-$groupId",
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                MembersViewModel(container, groupId) as T
        },
    )
    // Each flow becomes Compose state here, so any emission from the view model recomposes the
    // parts of the screen that read it.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val query by viewModel.query.collectAsStateWithLifecycle()
    val results by viewModel.results.collectAsStateWithLifecycle()
    val searching by viewModel.searching.collectAsStateWithLifecycle()
    val inviteEmail by viewModel.inviteEmail.collectAsStateWithLifecycle()
    val inviteError by viewModel.inviteError.collectAsStateWithLifecycle()
    val busy by viewModel.busy.collectAsStateWithLifecycle()
    val shareLink by viewModel.shareLink.collectAsStateWithLifecycle()
    val message by viewModel.message.collectAsStateWithLifecycle()
    val myUserId by viewModel.myUserId.collectAsStateWithLifecycle()

    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current
    // The member waiting for confirmation is held with remember, not in the view model, so it
    // exists only in this composition; non-null means the confirm dialog is showing.
    var toRemove by remember { mutableStateOf<MemberDto?>(null) }

    RefreshOnReturn(onRefresh = { viewModel.refresh() })
    // The effect restarts on every change of query, cancelling the previous run, so search is
    // called once per edit and also once on first composition.
    LaunchedEffect(query) { viewModel.search() }
    // showSnackbar suspends until the snackbar is dismissed or times out, and only then is
    // consumeMessage called. If message changes first, this run is cancelled, its snackbar closes,
    // and the new message starts a fresh run.
    LaunchedEffect(message) {
        message?.let {
            snackbar.showSnackbar(it, duration = SnackbarDuration.Long)
            viewModel.consumeMessage()
        }
    }

    EdScreen(
        title = "Members",
        onBack = onBack,
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        AsyncContent(state = state, onRetry = { viewModel.load() }) { data ->
            val isAdmin = data.group.isAdmin
            // The list state and coroutine scope are created inside the loaded-content lambda so
            // the focus handlers below can scroll this particular list.
            val listState = rememberLazyListState()
            val coroutineScope = rememberCoroutineScope()
            // Top padding comes from the screen scaffold, and imePadding shrinks the list while
            // the keyboard is open.
            LazyColumn(
                Modifier
                    .fillMaxSize()
                    .padding(top = padding.calculateTopPadding())
                    .imePadding(),
                state = listState,
                // Extra room below the last item.
                contentPadding = PaddingValues(bottom = padding.calculateBottomPadding() + 200.dp),
            ) {
                // The count is the size of the loaded member list, for example "In this group (4)"
                // for four members.
                item { SectionHeader("In this group (${data.members.size})") }
                // Keys carry a "member-" prefix, and search rows use "search-", because the same
                // account id could appear in both lists and LazyColumn keys must be unique.
                items(data.members, key = { "member-${it.id}" }) { member ->
                    MemberRow(
                        member = member,
                        currentUserId = myUserId,
                        data = data,
                        isAdmin = isAdmin,
                        onRemove = { toRemove = member },
                    )
                }
                item {
                    // A null count is treated as zero. For example, null or 0 shows "Nobody
                    // waiting", and 3 shows "3 waiting to join".
                    val pending = data.group.pendingInvitations ?: 0
                    EdListItem(
                        title = "Pending invitations",
                        subtitle = if (pending == 0) "Nobody waiting" else "$pending waiting to join",
                        leading = { Icon(Icons.Outlined.MailOutline, contentDescription = null) },
                        trailing = {
                            Icon(Icons.Outlined.ChevronRight, contentDescription = null)
                        },
                        onClick = onInvitations,
                    )
                }

                item { GroupSectionDivider() }

                item {
                    OutlinedTextField(
                        value = query,
                        onValueChange = viewModel::setQuery,
                        label = { Text("Search by name") },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .onFocusChanged { f ->
                                if (f.isFocused) {
                                    // onFocusChanged also fires for unfocused states, so work is
                                    // launched only on gaining focus. The launch ties it to the
                                    // scope remembered above, which cancels it if this content
                                    // leaves composition.
                                    coroutineScope.launch {
                                        onSearchFocused(listState, data)
                                    }
                                }
                            },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.None,
                            autoCorrectEnabled = false,
                        ),
                        trailingIcon = {
                            if (searching) CircularProgressIndicator(
                                Modifier.size(18.dp),
                                strokeWidth = 2.dp,
                            )
                        },
                    )
                }

                // Search results.
                items(results, key = { "search-${it.id}" }) { candidate ->
                    SearchResultRow(
                        candidate = candidate,
                        enabled = !busy,
                        onInvite = { viewModel.add(candidate) },
                    )
                }
                // The empty message appears only for a trimmed query of at least two characters
                // once no search is running. For example, " a " trims to "a", which has length 1,
                // so nothing is shown.
                if (query.trim().length >= 2 && !searching && results.isEmpty()) {
                    item {
                        Text(
                            "No existing accounts match",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                        )
                    }
                }

                item { SectionHeader("Invite someone new") }
                item {
                    Column(Modifier.padding(horizontal = 16.dp)) {
                        Text(
                            "They get a private link that only works with that " +
                                "Google account. You can split expenses with them " +
                                "straight away — their share follows them when they join.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )

                        Spacer(Modifier.height(12.dp))

                        // A non-null inviteError both turns the field red and supplies its
                        // supporting text. A null error removes the supporting slot entirely.
                        OutlinedTextField(
                            value = inviteEmail,
                            onValueChange = viewModel::setInviteEmail,
                            label = { Text("Email") },
                            singleLine = true,
                            isError = inviteError != null,
                            supportingText = inviteError?.let { { Text(it) } },
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.None,
                                autoCorrectEnabled = false,
                                keyboardType = KeyboardType.Email,
                            ),
                            modifier = Modifier
                                .fillMaxWidth()
                                .onFocusChanged { f ->
                                    if (f.isFocused) {
                                        // Focusing the email field asks for the list to be
                                        // scrolled through the same list state, since this field
                                        // sits near the end of the list.
                                        coroutineScope.launch { onInviteEmailFocused(listState) }
                                    }
                                },
                        )

                        Spacer(Modifier.height(10.dp))

                        // This calls the no-argument invite, which acts on the typed email, unlike
                        // the search rows that pass a candidate. The button is enabled only when
                        // inviteValid is true and no request is busy.
                        Button(
                            onClick = viewModel::invite,
                            enabled = viewModel.inviteValid && !busy,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp),
                        ) {
                            // While busy, the label is replaced by a spinner and the search-result
                            // rows are disabled too, so the UI never starts a second invite.
                            if (busy) {
                                CircularProgressIndicator(
                                    Modifier.size(18.dp),
                                    strokeWidth = 2.dp,
                                    color = MaterialTheme.colorScheme.onPrimary,
                                )
                            } else {
                                Text("Create invitation link")
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is shown for as long as the view model exposes a share link, and dismissShare is
    // how it is closed.
    shareLink?.let { link ->
        ShareInvitationDialog(
            link = link,
            onShare = { shareInvitation(context, link.text) },
            onDismiss = viewModel::dismissShare,
        )
    }

    // Confirming calls remove and clears toRemove at once, so the dialog closes without waiting
    // for the removal to finish.
    toRemove?.let { member ->
        ConfirmDialog(
            title = "Remove ${member.name}?",
            body = "They can only be removed once their balance in this group " +
                "is settled. Expenses they added stay.",
            confirmLabel = "Remove",
            destructive = true,
            onConfirm = {
                viewModel.remove(member)
                toRemove = null
            },
            onDismiss = { toRemove = null },
        )
    }
}

/**
 * The resent flag switches both the title and the body between a first invitation and a
 * replacement link for the same email. The dialog displays link.url, while Share sends link.text.
 */
@Composable
private fun ShareInvitationDialog(
    link: MembersViewModel.ShareLink,
    onShare: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (link.resent) "New link for ${link.email}" else "Invitation ready") },
        text = {
            Column {
                // The body reuses link.email in both wordings, so the recipient is named whether
                // the link is new or replaces an earlier one.
                Text(
                    if (link.resent) {
                        "The previous link for ${link.email} no longer works. " +
                            "Share this one instead."
                    } else {
                        "Send this link to ${link.email}. It only works for that " +
                            "Google account."
                    },
                )
                Spacer(Modifier.height(12.dp))
                // The URL sits on a raised surface so it reads as a separate block that can be
                // copied by eye.
                Surface(
                    color = MaterialTheme.colorScheme.surfaceContainerHigh,
                    shape = MaterialTheme.shapes.small,
                ) {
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
                onShare()
                onDismiss()
            }) { Text("Share") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Dismiss") } },
    )
}

/**
 * Builds a plain-text ACTION_SEND intent with a fixed subject and the given text, then wraps it in
 * a chooser so the user always picks the target app.
 */
fun shareInvitation(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, "Join me on Expense Divider")
        putExtra(Intent.EXTRA_TEXT, text)
    }
    // Any exception thrown while starting the chooser is caught and dropped, so a failed launch
    // leaves the screen running without feedback.
    runCatching {
        context.startActivity(Intent.createChooser(send, "Share invitation"))
    }
}

/**
 * One member of the group: name (marked "(you)" for the viewer), "@username · admin · settled up",
 * and for admins a Remove button on everyone else.
 */
@Composable
private fun MemberRow(
    member: MemberDto,
    currentUserId: Long,
    data: MembersViewModel.Data,
    isAdmin: Boolean,
    onRemove: () -> Unit,
) {
    val name = member.name + if (member.id == currentUserId) " (you)" else ""
    val extra = listOfNotNull(
        member.username?.let { "@$it" },
        if (member.isAdmin) "admin" else null,
        if (Money.isZero(member.net)) "settled up" else null,
    ).joinToString(separator = " · ")
    EdListItem(
        name,
        extra,
        { Avatar(member.name, member.picture, size = 40.dp) },
        {
            if (isAdmin && member.id != currentUserId) {
                TextButton(onClick = onRemove) { Text("Remove") }
            }
        },
    )
}

/** An existing account found by search, with an Add button that adds it to the group. */
@Composable
private fun SearchResultRow(candidate: SearchUserDto, enabled: Boolean, onInvite: () -> Unit) {
    EdListItem(
        candidate.name.ifBlank { candidate.username } ?: "",
        candidate.username?.let { "@$it" },
        { Avatar(candidate.name.ifBlank { candidate.username ?: "" }, candidate.picture, size = 40.dp) },
        { TextButton(onClick = onInvite, enabled = enabled) { Text("Add") } },
    )
}

/** Separates the members block from the search block. */
@Composable
private fun GroupSectionDivider() {
    HorizontalDivider(Modifier.padding(vertical = 8.dp))
}

/** Scrolls the search field (after the header, the members, the pending row and the divider) to the top. */
private suspend fun onSearchFocused(listState: LazyListState, data: MembersViewModel.Data) {
    listState.animateScrollToItem(data.members.size + 3)
}

/** Scrolls to the invite block, the last item of the list. */
private suspend fun onInviteEmailFocused(listState: LazyListState) {
    listState.animateScrollToItem((listState.layoutInfo.totalItemsCount - 1).coerceAtLeast(0))
}
