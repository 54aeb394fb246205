/*
 * Holds the state for a screen that lists the user's groups and received invitations. Loading
 * fetches both through container.groups and publishes Success or Error into state; if only the
 * invitations fail, the screen still shows the groups with an empty invitation list. Creating the
 * view model starts the first load and subscribes to container.events, so each event reloads
 * quietly. accept and decline share busyInvite as a lock, post a one-time message, and reload on
 * success.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.data.remote.ReceivedInvitationDto
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GroupsViewModel(private val container: AppContainer) : ViewModel() {

    data class Data(val groups: List<GroupDto>, val invitations: List<ReceivedInvitationDto>)

    private val _state = MutableStateFlow<UiState<Data>>(UiState.Loading)
    val state: StateFlow<UiState<Data>> = _state.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /** Id of the received invitation currently being accepted/declined. */
    private val _busyInvite = MutableStateFlow<Long?>(null)
    val busyInvite: StateFlow<Long?> = _busyInvite.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    init {
        load()
        /**
         * Each emission reloads without the spinner; collection lasts as long as viewModelScope.
         */
        viewModelScope.launch { container.events.collect { refresh() } }
    }

    /**
     * With showSpinner false, the current content stays visible while reloading, but a groups
     * failure still replaces it with Error.
     */
    fun load(showSpinner: Boolean = true) {
        viewModelScope.launch {
            if (showSpinner) _state.value = UiState.Loading
            val groups = container.groups.groups()
            // Invitations are best-effort: a failure here must not hide the groups list.
            val invitations = container.groups.receivedInvitations().getOrDefault(emptyList())
            _state.value = groups.fold(
                onSuccess = { UiState.Success(Data(it, invitations)) },
                onFailure = { UiState.Error(it.userMessage()) },
            )
        }
    }

    fun refresh() = load(showSpinner = false)

    /**
     * Runs the same fetch as load but signals progress through isRefreshing instead of Loading;
     * the flag resets only after the new state is set.
     */
    fun pullRefresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            val groups = container.groups.groups()
            val invitations = container.groups.receivedInvitations().getOrDefault(emptyList())
            _state.value = groups.fold(
                onSuccess = { UiState.Success(Data(it, invitations)) },
                onFailure = { UiState.Error(it.userMessage()) },
            )
            _isRefreshing.value = false
        }
    }

    /** Accept [invitation] and, on success, pass the joined group's id to [onJoined]. */
    fun accept(invitation: ReceivedInvitationDto, onJoined: (Long) -> Unit) {
        // While any invite action is pending, this returns without doing anything, so at most one
        // accept or decline runs at a time.
        if (_busyInvite.value != null) return
        viewModelScope.launch {
            _busyInvite.value = invitation.id
            container.groups.acceptReceived(invitation.id)
                .onSuccess {
                    _message.value = "You joined ${it.name}"
                    // load starts its own coroutine, so onJoined runs without waiting for the
                    // reload to finish.
                    load(showSpinner = false)
                    onJoined(it.id)
                }
                .onFailure { _message.value = it.userMessage() }
            // Cleared after both success and failure so the invitation actions become available
            // again.
            _busyInvite.value = null
        }
    }

    /** Decline [invitation] and reload the list. */
    fun decline(invitation: ReceivedInvitationDto) {
        if (_busyInvite.value != null) return
        viewModelScope.launch {
            _busyInvite.value = invitation.id
            container.groups.declineReceived(invitation.id)
                .onSuccess {
                    _message.value = "Invitation declined"
                    load(showSpinner = false)
                }
                .onFailure { _message.value = it.userMessage() }
            _busyInvite.value = null
        }
    }

    /**
     * The UI calls this after showing a message so the same text is not shown again.
     */
    fun consumeMessage() { _message.value = null }
}
