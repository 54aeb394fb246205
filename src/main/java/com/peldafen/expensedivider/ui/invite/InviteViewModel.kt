/*
 * Drives the invitation screen for one invite token: on creation it fetches a preview of the
 * invitation into state, then lets the viewer accept, dismiss or sign out. Accepting needs a
 * loaded preview. When the preview says the viewer still needs a username, the name typed through
 * setUsername must pass the username rule and be saved through the auth service before the
 * invitation is accepted. busy and error report that sequence, and a successful accept or a
 * dismissal clears the stored pending invite.
 */
package com.peldafen.expensedivider.ui.invite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.remote.InvitationPreviewDto
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.dataOrNull
import com.peldafen.expensedivider.ui.common.fieldErrors
import com.peldafen.expensedivider.ui.common.toUiState
import com.peldafen.expensedivider.ui.common.userMessage

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class InviteViewModel(
    private val container: AppContainer,
    private val token: String,
) : ViewModel() {

    private val _state = MutableStateFlow<UiState<InvitationPreviewDto>>(UiState.Loading)
    val state: StateFlow<UiState<InvitationPreviewDto>> = _state.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _username = MutableStateFlow("")
    val username: StateFlow<String> = _username.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Calling load again to retry does not reset state to Loading, so the previous state
            // stays visible until the call returns.
            _state.value = container.groups.invitationPreview(token).toUiState()
        }
    }

    fun setUsername(value: String) {
        // Typing clears any earlier error, so a stale message disappears as soon as the name is
        // edited.
        _username.value = cleanUsername(value)
        _error.value = null
    }

    val usernameValid: Boolean get() = isValidUsername(_username.value)

    fun accept(onJoined: (Long) -> Unit) {
        // Without loaded preview data there is nothing to accept, so the call quietly does
        // nothing.
        val preview = _state.value.dataOrNull() ?: return
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true
            _error.value = null
            // Invitees may need to pick a username first.
            var ok = true
            // A null viewer counts as not needing a username.
            if (preview.viewer?.needsUsername == true) {
                if (!usernameValid) {
                    _error.value = "Choose a username with 3–30 letters, numbers, dots or underscores."
                    ok = false
                } else {
                    // On failure, a field error keyed "username" is preferred over the general
                    // message, and ok turns false so the invitation is not accepted.
                    container.auth.updateMe(_username.value)
                        .onFailure { _error.value = it.fieldErrors()["username"] ?: it.userMessage(); ok = false }
                }
            }
            if (ok) {
                container.groups.acceptInvitation(token)
                    .onSuccess { group ->
                        // The invite is consumed — clear the local pending invite.
                        container.auth.setPendingInvite(null)
                        onJoined(group.id)
                    }
                    .onFailure { e -> _error.value = e.userMessage() }
            }
            // busy is reset on every path, whether the username step or the accept step failed or
            // succeeded.
            _busy.value = false
        }
    }

    fun dismiss(onDone: () -> Unit) {
        viewModelScope.launch {
            // onDone runs only after the pending invite has been cleared.
            container.auth.setPendingInvite(null)
            onDone()
        }
    }

    /** Signs out the current account. */
    fun signOut() {
        viewModelScope.launch { container.auth.signOut() }
    }
}

/** The username filter, shared with the onboarding username screen: lowercase letters, digits, `_` and `.`, at most 30. */
internal fun cleanUsername(value: String): String =
    value.lowercase().filter { it.isLetterOrDigit() || it == '_' || it == '.' }.take(30)

/** The username rule: a letter, then 2–29 letters, digits, `_` or `.`. */
internal fun isValidUsername(value: String): Boolean = value.matches(Regex("^[a-z][a-z0-9_.]{2,29}$"))
