/*
 * Shows an invitation preview and lets the signed-in viewer join the group, backed by an
 * InviteViewModel keyed to the invite token. The screen collects four flows from the model (load
 * state, busy flag, error and typed username) and redraws from them. User actions go to the model,
 * and the model's completion callbacks pass the outcome to onDone. AsyncContent renders the loaded
 * invitation, and a single when picks one of six outcomes from membership, invite status, sign-in
 * state and email match. Notice draws the tinted message blocks for the non-joining outcomes and
 * for errors.
 */
package com.peldafen.expensedivider.ui.invite

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.data.remote.InvitationPreviewDto
import com.peldafen.expensedivider.ui.common.AsyncContent
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.GroupMark
import com.peldafen.expensedivider.ui.common.LocalContainer

/**
 * The invite page, where an invitation is previewed and accepted.
 *
 * Accepting is one tap once the invited account is signed in; the only thing a new member types is
 * a username (skipped entirely if they already have one). [onDone] receives the joined group's id,
 * or null when the invitation is left without joining.
 */
@Composable
fun InviteScreen(token: String, onDone: (groupId: Long?) -> Unit) {
    val container = LocalContainer.current
    // The key includes the token, so each invitation gets its own view model and recompositions
    // reuse it; the factory lambda only runs when no model exists yet for that key.
    val model: InviteViewModel = viewModel(key = "invite-$token") { InviteViewModel(container, token) }
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so these
    // values update only while the screen is visible.
    val state by model.state.collectAsStateWithLifecycle()
    val busy by model.busy.collectAsStateWithLifecycle()
    val error by model.error.collectAsStateWithLifecycle()
    val username by model.username.collectAsStateWithLifecycle()

    // Remembered on both model and onDone, so the back action and the "Not now" button share one
    // callback that is rebuilt only if either changes; it lets the model dismiss first and then
    // reports null to onDone.
    val leave = remember(model, onDone) { { model.dismiss { onDone(null) } } }

    EdScreen("Invitation", onBack = leave) { padding ->
        AsyncContent(state, onRetry = remember(model) { InviteRetry(model) }) { invitation ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The scaffold padding is applied first, then IME padding, then scrolling, so the
                // username field can be scrolled above the keyboard; the horizontal padding sits
                // inside the scrolled content.
                Spacer(Modifier.height(24.dp))
                GroupMark(icon = invitation.group.icon, name = invitation.group.name, size = 72.dp)
                Spacer(Modifier.height(16.dp))
                Text(
                    "${invitation.invitedBy?.label ?: "Someone"} invited you to join",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
                Text(invitation.group.name, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
                Spacer(Modifier.height(6.dp))
                // Pluralises on exactly one, so a count of 1 gives "1 member", while 0 or 3 give
                // "0 members" and "3 members".
                Text(
                    "${invitation.group.memberCount}${if (invitation.group.memberCount == 1) " member" else " members"}" +
                        " · sent to ${invitation.emailHint}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(24.dp))

                // Branch order matters. Membership wins over status, so an existing member always
                // gets the open button, even on an expired invite. Status checks come before the
                // sign-in check, so a signed-out visitor still learns the invite is dead. After
                // the null check, viewer is smart-cast to non-null for the email and username
                // tests.
                val viewer = invitation.viewer
                when {
                    // Already a member: say so plainly and get them to the group.
                    viewer?.isMember == true -> {
                        // The open button also goes through dismiss, then hands the group's id to
                        // onDone instead of null.
                        Notice("You're already in this group.")
                        Spacer(Modifier.height(16.dp))
                        Button(
                            onClick = { model.dismiss { onDone(invitation.group.id) } },
                            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                        ) { Text("Open ${invitation.group.name}") }
                    }

                    // An expired, revoked or used invite: there is nothing the invitee can press.
                    invitation.status == "expired" -> Notice(
                        "This invitation has expired. Ask ${invitation.invitedBy?.label ?: "a group member"} " +
                            "to send a new one.",
                        isError = true,
                    )
                    invitation.status == "revoked" -> Notice(
                        "This invitation was cancelled. Ask a member of the group to invite you again.",
                        isError = true,
                    )
                    invitation.status == "accepted" -> Notice(
                        "This invitation has already been used.",
                        isError = true,
                    )

                    // Not signed in at all.
                    viewer == null -> Notice(
                        "Sign in with the Google account for ${invitation.emailHint} to join.",
                    )

                    // Signed in as a different address: say which one is invited.
                    !viewer.emailMatches -> {
                        // This is shown only when signed in and the invite is still usable, so
                        // switching account is the sole offered action.
                        Notice(
                            "This invitation was sent to ${invitation.emailHint}. It can only be " +
                                "accepted with that Google account. Sign in with it, or ask for a new " +
                                "invitation to your address.",
                            isError = true,
                        )
                        Spacer(Modifier.height(16.dp))
                        OutlinedButton(
                            onClick = remember(model) { InviteSignOut(model) },
                            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                        ) { Text("Switch account") }
                    }

                    else -> {
                        // Invited path. The username is the only input, and only for new members.
                        if (viewer.needsUsername) {
                            // The field is shown only when the model reports that the viewer needs
                            // a username. In the supporting text, the zero-width space after the
                            // dash lets the line wrap there.
                            OutlinedTextField(
                                value = username,
                                onValueChange = remember(model) { InviteSetUsername(model) },
                                label = { Text("Your username") },
                                prefix = { Text("@") },
                                supportingText = { Text("3–\u200B30 letters, numbers or underscores. You can change it later.") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Spacer(Modifier.height(12.dp))
                        }
                        // An empty string from Dates.expiresIn is dropped, so no text and no extra
                        // spacer are drawn in that case.
                        Dates.expiresIn(invitation.expiresAt)
                            .takeIf { it.isNotEmpty() }
                            ?.let {
                                Text(
                                    it,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                Spacer(Modifier.height(12.dp))
                            }

                        // Enabled only when not busy and the username requirement is met. For
                        // example, a new member with needsUsername true and usernameValid false
                        // sees it disabled, while an existing account skips the username test. The
                        // accepted result is forwarded unchanged to onDone.
                        Button(
                            onClick = { model.accept { onDone(it) } },
                            enabled = !busy && (!viewer.needsUsername || model.usernameValid),
                            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                        ) {
                            // While busy, the label is swapped for a small spinner tinted
                            // onPrimary so it contrasts with the filled button.
                            if (busy) {
                                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
                            } else {
                                Text("Join ${invitation.group.name}")
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        // This uses the same leave callback as the back action, so "Not now"
                        // reports a null group id.
                        TextButton(onClick = leave, enabled = !busy) { Text("Not now") }
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "Joining lets the group's members see your name and the expenses you share with them.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                        )
                    }
                }

                // Any model error is appended below whichever branch was drawn, so it can appear
                // alongside the join form or a status notice.
                error?.let {
                    Spacer(Modifier.height(16.dp))
                    Notice(it, isError = true)
                }
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}

/** A quiet explanatory block, tinted as an error when [isError] is set. */
@Composable
private fun Notice(text: String, isError: Boolean = false) {
    // The container and text colours are switched as a pair, errorContainer with onErrorContainer
    // and surfaceContainerHigh with onSurface, so the text keeps its intended contrast in both
    // modes.
    Surface(
        shape = MaterialTheme.shapes.medium,
        color = if (isError) {
            MaterialTheme.colorScheme.errorContainer
        } else {
            MaterialTheme.colorScheme.surfaceContainerHigh
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Padding is applied to the text inside the surface, so the tinted background extends past
        // the text on every side.
        Text(
            text,
            style = MaterialTheme.typography.bodyMedium,
            color = if (isError) {
                MaterialTheme.colorScheme.onErrorContainer
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            modifier = Modifier.padding(14.dp),
        )
    }
}
