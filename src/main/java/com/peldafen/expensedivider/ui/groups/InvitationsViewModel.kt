/*
 * Holds the pending invitations of one group as a UiState flow and lets the screen re-share or
 * cancel them. Construction starts the first load, and every successful action reloads the list
 * without showing Loading. Both actions share one busy slot holding the acting invitation's id, so
 * only one runs at a time. They leave a share link or message that the screen clears with
 * dismissShare or consumeMessage.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.remote.InvitationDto
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.toUiState
import com.peldafen.expensedivider.ui.common.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Owns the pending invitations for one group — view, re-share, cancel.
 *
 * Re-share mints a fresh link via `invite` and cancel is `revokeInvitation`.
 */
class InvitationsViewModel(
    private val container: AppContainer,
    private val groupId: Long
) : ViewModel() {

    /**
     * Starts as Loading so the screen shows a spinner until the load started in init finishes.
     */
    private val _state = MutableStateFlow<UiState<List<InvitationDto>>>(UiState.Loading)
    val state: StateFlow<UiState<List<InvitationDto>>> = _state.asStateFlow()

    /** Invitation id with a re-share/revoke in flight; further actions are ignored while set. */
    private val _busy = MutableStateFlow<Long?>(null)
    val busy: StateFlow<Long?> = _busy.asStateFlow()

    /** Set after re-share mints a link, surfacing the Copy/Share sheet. */
    private val _shareLink = MutableStateFlow<MembersViewModel.ShareLink?>(null)
    val shareLink: StateFlow<MembersViewModel.ShareLink?> = _shareLink.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    init {
        load()
    }

    /**
     * With showSpinner false the old list stays visible until the repository result, mapped
     * through toUiState, replaces it.
     */
    fun load(showSpinner: Boolean = true) {
        viewModelScope.launch {
            if (showSpinner) _state.value = UiState.Loading
            _state.value = container.groups.invitations(groupId).toUiState()
        }
    }

    fun refresh() = load(showSpinner = false)

    /** Re-share: mints a fresh link for an existing invitee, surfaces the share
     *  sheet, and refreshes the list. */
    fun resend(invitation: InvitationDto) {
        // Returns early while another invitation's action is recorded, so a second tap does
        // nothing.
        if (_busy.value != null) return
        viewModelScope.launch {
            _busy.value = invitation.id
            // Re-invites by email; on success the returned email, URL and share text fill the
            // share sheet.
            container.groups.invite(groupId, invitation.email)
                .onSuccess {
                    _shareLink.value = MembersViewModel.ShareLink(
                        it.invitation.email, it.url, it.shareText, resent = true
                    )
                    load(showSpinner = false)
                }
                .onFailure { _message.value = it.userMessage() }
            // Cleared after either outcome so actions are allowed again.
            _busy.value = null
        }
    }

    fun revoke(invitation: InvitationDto) {
        if (_busy.value != null) return
        viewModelScope.launch {
            _busy.value = invitation.id
            // A failure leaves the list as it was and only sets the error's user message.
            container.groups.revokeInvitation(groupId, invitation.id)
                .onSuccess {
                    _message.value = "Invitation cancelled"
                    load(showSpinner = false)
                }
                .onFailure { _message.value = it.userMessage() }
            _busy.value = null
        }
    }

    fun dismissShare() { _shareLink.value = null }
    /**
     * Called after the screen shows a message so it is not shown again.
     */
    fun consumeMessage() { _message.value = null }
}
