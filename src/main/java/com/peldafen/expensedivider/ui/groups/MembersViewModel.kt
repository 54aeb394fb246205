package com.peldafen.expensedivider.ui.groups

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.data.remote.MemberDto
import com.peldafen.expensedivider.data.remote.SearchUserDto
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.fieldErrors
import com.peldafen.expensedivider.ui.common.userMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Members screen.
 *
 * Two add paths:
 *  - **Direct add** — search an existing account and add it into the group on the spot.
 *  - **Invite**     — enter an email; the server creates an invitation and returns a
 *    share link for the inviter to send.
 */
class MembersViewModel(internal val container: AppContainer, internal val groupId: Long) : ViewModel() {

    data class Data(val group: GroupDto, val members: List<MemberDto>)

    internal val _state = MutableStateFlow<UiState<Data>>(UiState.Loading)
    val state: StateFlow<UiState<Data>> = _state.asStateFlow()

    // Direct-add search.
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    private val _results = MutableStateFlow<List<SearchUserDto>>(emptyList())
    val results: StateFlow<List<SearchUserDto>> = _results.asStateFlow()

    private val _searching = MutableStateFlow(false)
    val searching: StateFlow<Boolean> = _searching.asStateFlow()

    // Invite-by-email.
    private val _inviteEmail = MutableStateFlow("")
    val inviteEmail: StateFlow<String> = _inviteEmail.asStateFlow()

    private val _inviteError = MutableStateFlow<String?>(null)
    val inviteError: StateFlow<String?> = _inviteError.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    /** The share link for the invitation just sent. */
    private val _shareLink = MutableStateFlow<ShareLink?>(null)
    val shareLink: StateFlow<ShareLink?> = _shareLink.asStateFlow()

    // One-shot confirmation or error message.
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    // The signed-in user's id.
    private val _myUserId = MutableStateFlow(0L)
    val myUserId: StateFlow<Long> = _myUserId.asStateFlow()

    data class ShareLink(val email: String, val url: String, val text: String, val resent: Boolean)

    init {
        viewModelScope.launch {
            _myUserId.value = container.sessionStore.currentSession()?.userId ?: 0L
        }
        load()
    }

    fun load(showSpinner: Boolean = true) {
        viewModelScope.launch(block = MembersViewModelLoadClosure(showSpinner, this))
    }

    fun refresh() = load(showSpinner = false)

    fun setQuery(value: String) {
        _query.value = value
        if (value.trim().length < 2) _results.value = emptyList()
    }

    /** Debounced search for users to add directly; skipped if the query changed meanwhile. */
    fun search() {
        val q = _query.value.trim()
        if (q.length < 2) return
        viewModelScope.launch {
            _searching.value = true
            delay(250)
            if (_query.value.trim() != q) {
                _searching.value = false
                return@launch
            }
            val result = container.users.search(q, groupId)
            // A reply for a query the user has since changed is dropped.
            if (_query.value.trim() == q) result.onSuccess { results ->
                // Don't offer people already in the group, or yourself.
                _results.value = results.filter { !it.isMember && !it.isMe }
            }.onFailure { _results.value = emptyList(); _message.value = it.userMessage() }
            _searching.value = false
        }
    }

    /** Add a found user straight into the group. */
    fun add(user: SearchUserDto) {
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true
            container.groups.addMember(groupId, user.id).onSuccess {
                _message.value = "${user.name.ifBlank { user.username ?: "" }} added"
                setQuery("")
                load(false)
            }.onFailure { _message.value = it.userMessage() }
            _busy.value = false
        }
    }

    fun setInviteEmail(value: String) {
        _inviteEmail.value = value.trim()
        _inviteError.value = null
    }

    val inviteValid: Boolean
        get() = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(_inviteEmail.value)

    /** Invite someone by email. */
    fun invite() {
        if (_busy.value || !inviteValid) return
        viewModelScope.launch {
            _busy.value = true
            _inviteError.value = null
            container.groups.invite(groupId, _inviteEmail.value).onSuccess { res ->
                _shareLink.value = ShareLink(res.invitation.email, res.url, res.shareText, res.resent)
                _inviteEmail.value = ""
                load(false)
            }.onFailure { e ->
                _inviteError.value = e.fieldErrors()["email"] ?: e.userMessage()
            }
            _busy.value = false
        }
    }

    fun dismissShare() { _shareLink.value = null }

    /** Remove a member from the group. */
    fun remove(member: MemberDto) {
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true
            container.groups.removeMember(groupId, member.id).onSuccess {
                _message.value = "${member.name} removed"
                load(false)
            }.onFailure { _message.value = it.userMessage() }
            _busy.value = false
        }
    }

    fun consumeMessage() { _message.value = null }
}
