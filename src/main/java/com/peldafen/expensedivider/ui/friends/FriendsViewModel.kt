/*
 * Builds the Friends screen from the user's groups whose description is "[direct]". Each such
 * group becomes one row, and the other person in it is the first member who isn't the current
 * user, or else the first pending invitation's email. load, refresh and pullRefresh all go through
 * fetchFriends, which writes a single Success or Error into state, and container events start
 * silent refreshes. The add-friend dialog keeps its own flows for the query, results and progress.
 * addFriend and inviteFriendByEmail report results through message and hand the group id to a
 * callback so the UI can navigate.
 */
package com.peldafen.expensedivider.ui.friends

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import com.peldafen.expensedivider.data.remote.SearchUserDto
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.dataOrNull
import com.peldafen.expensedivider.ui.common.userMessage
import java.math.BigDecimal
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Drives the Friends tab by deriving friends from direct (`[direct]`) groups scoped to the current user. */
class FriendsViewModel(private val container: AppContainer) : ViewModel() {

    /**
     * One row per direct group. friendUserId is null when the friend is known only by an
     * invitation email, and net is the group's myNet string exactly as received, where positive
     * means the friend owes the current user.
     */
    data class FriendItem(
        val groupId: Long,
        val friendUserId: Long?,
        val name: String,
        val username: String?,
        val picture: String?,
        val net: String,
        val currency: String,
    )

    /**
     * totalOwed and totalOwe are non-negative plain strings. currency is the first direct group's
     * currency, or "INR" when there are no direct groups.
     */
    data class Data(val friends: List<FriendItem>, val totalOwed: String, val totalOwe: String, val currency: String)

    /**
     * Carries name, username, picture and user id out of both branches so they destructure the
     * same way.
     */
    private data class Quadruple<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)

    /**
     * Starts as Loading, and fetchFriends later replaces it with Success or Error.
     */
    private val _state = MutableStateFlow<UiState<Data>>(UiState.Loading)
    val state: StateFlow<UiState<Data>> = _state.asStateFlow()

    /**
     * Kept apart from state so the list stays visible while the pull-to-refresh indicator spins.
     */
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * 0 means the session hasn't been read yet or there is no session.
     */
    private val _myUserId = MutableStateFlow(0L)
    val myUserId: StateFlow<Long> = _myUserId.asStateFlow()

    // Add friend dialog
    private val _showAddDialog = MutableStateFlow(false)
    val showAddDialog: StateFlow<Boolean> = _showAddDialog.asStateFlow()
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    private val _searchResults = MutableStateFlow<List<SearchUserDto>>(emptyList())
    val searchResults: StateFlow<List<SearchUserDto>> = _searchResults.asStateFlow()
    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()
    private val _creatingFriend = MutableStateFlow(false)
    val creatingFriend: StateFlow<Boolean> = _creatingFriend.asStateFlow()
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /**
     * The user id is read in its own coroutine, so load can run first, which is why fetchFriends
     * reads the session itself when this is still 0.
     */
    init {
        viewModelScope.launch { _myUserId.value = container.sessionStore.currentSession()?.userId ?: 0L }
        load()
        // Any event from the container triggers a refresh without the spinner.
        viewModelScope.launch { container.events.collect { refresh() } }
    }

    /**
     * Passing false keeps the current Success content on screen during the refetch.
     */
    fun load(showSpinner: Boolean = true) {
        viewModelScope.launch {
            if (showSpinner) _state.value = UiState.Loading
            fetchFriends()
        }
    }

    fun refresh() = load(showSpinner = false)

    fun pullRefresh() {
        viewModelScope.launch { _isRefreshing.value = true; fetchFriends(); _isRefreshing.value = false }
    }

    private suspend fun fetchFriends() {
        // Falls back to reading the session directly, and to 0 if there is none, in which case
        // every member counts as "not me".
        val me = _myUserId.value.takeIf { it != 0L } ?: container.sessionStore.currentSession()?.userId ?: 0L
        // If the group list fails, the whole screen shows Error. Failures in the per-group lookups
        // below are treated as empty lists instead.
        container.groups.groups().fold(
            onSuccess = { allGroups ->
                val directGroups = allGroups.filter { it.description == "[direct]" }
                var totalOwed = BigDecimal.ZERO
                var totalOwe = BigDecimal.ZERO
                val defaultCurrency = directGroups.firstOrNull()?.currency ?: "INR"

                val friendsList = coroutineScope {
                    // Each group's lookups run concurrently. coroutineScope waits for all of them,
                    // and awaitAll keeps input order, so rows follow the order of the groups.
                    directGroups.map { group ->
                        async {
                            // A failed member lookup becomes an empty list, which leads to the
                            // invitation fallback rather than an error.
                            val members = container.groups.members(group.id).getOrNull().orEmpty()
                            // In a two-person direct group this picks the other person.
                            val friend = members.firstOrNull { it.id != me }
                            val quadruple: Quadruple<String, String?, String?, Long?> = if (friend != null) {
                                // If the friend's name is blank, the username is used, then
                                // "Friend".
                                Quadruple(
                                    friend.name.ifBlank { friend.username ?: "Friend" },
                                    friend.username,
                                    friend.picture,
                                    friend.id,
                                )
                            } else {
                                // No other member yet: fall back to the pending invitation's email
                                val invites = container.groups.invitations(group.id).getOrNull().orEmpty()
                                // Only the first invitation is used.
                                val invitedEmail = invites.firstOrNull()?.email
                                val displayName = if (!invitedEmail.isNullOrBlank()) {
                                    // Turns the local part before "@" into a name, for example
                                    // "jo" becomes "Jo".
                                    invitedEmail.substringBefore("@").replaceFirstChar { it.uppercase() }
                                } else {
                                    // With no member and no invitation, the group's own name is
                                    // shown.
                                    group.name.ifBlank { "Friend" }
                                }
                                Quadruple(displayName, invitedEmail, null, null)
                            }
                            val (friendName, friendUsername, friendPicture, friendUserId) = quadruple

                            // A myNet that can't be parsed counts as zero in the totals, but the
                            // row still shows the raw string. For example, nets "50", "-20.5" and
                            // "0" give totalOwed 50 and totalOwe 20.5.
                            val net = try {
                                BigDecimal(group.myNet)
                            } catch (e: Exception) {
                                BigDecimal.ZERO
                            }
                            FriendItem(
                                groupId = group.id,
                                friendUserId = friendUserId,
                                name = friendName,
                                username = friendUsername,
                                picture = friendPicture,
                                net = group.myNet,
                                currency = group.currency,
                            ) to net
                        }
                    }.awaitAll()
                }

                friendsList.forEach { (_, net) ->
                    if (net > BigDecimal.ZERO) totalOwed += net else if (net < BigDecimal.ZERO) totalOwe += net.abs()
                }

                _state.value = UiState.Success(
                    Data(
                        friends = friendsList.map { it.first },
                        totalOwed = totalOwed.toPlainString(),
                        totalOwe = totalOwe.toPlainString(),
                        currency = defaultCurrency,
                    )
                )
            },
            onFailure = { _state.value = UiState.Error(it.userMessage()) },
        )
    }

    /**
     * Clears the previous search every time the dialog opens.
     */
    fun openAddDialog() {
        _searchQuery.value = ""
        _searchResults.value = emptyList()
        _showAddDialog.value = true
    }
    fun closeAddDialog() { _showAddDialog.value = false }

    fun onSearchQueryChanged(q: String) {
        _searchQuery.value = q
        // A query with fewer than 2 non-space characters clears the results without a request.
        if (q.trim().length < 2) { _searchResults.value = emptyList(); return }
        viewModelScope.launch {
            _isSearching.value = true
            // Debounce: every keystroke launches a coroutine, but after 250 ms only the one whose
            // q still equals the current query searches. The others just reset isSearching.
            delay(250)
            if (_searchQuery.value == q) {
                val result = container.users.search(q.trim())
                // A reply for a query the user has since changed or cleared is dropped.
                if (_searchQuery.value == q) result.onSuccess { users ->
                    val me = _myUserId.value
                    // Removes the current user from the results so they can't add themselves.
                    _searchResults.value = users.filter { it.id != me }
                }.onFailure { _searchResults.value = emptyList() }
            }
            _isSearching.value = false
        }
    }

    /** Add a registered user: creates a `[direct]` group if one with them doesn't exist, else reuses the existing one. */
    fun addFriend(user: SearchUserDto, onFriendReady: (Long) -> Unit) {
        // Ignores taps while a creation is already running.
        if (_creatingFriend.value) return
        viewModelScope.launch {
            _creatingFriend.value = true
            // Quick check against the loaded rows. Invitation-only rows have a null friendUserId,
            // so they never match here.
            val existing = (_state.value.dataOrNull())?.friends.orEmpty().firstOrNull { it.friendUserId == user.id }
            if (existing != null) {
                _creatingFriend.value = false
                _showAddDialog.value = false
                onFriendReady(existing.groupId)
                return@launch
            }
            // Also reuse an existing [direct] group whose members include this user
            run {
                // Slower check that fetches the groups again and then each direct group's members,
                // one after another. Failures count as empty, so this falls through to creating a
                // new group.
                val allGroups = container.groups.groups().getOrNull().orEmpty()
                val directGroups = allGroups.filter { it.description == "[direct]" }
                for (g in directGroups) {
                    val members = container.groups.members(g.id).getOrNull().orEmpty()
                    if (members.any { it.id == user.id }) {
                        // reuse
                        _creatingFriend.value = false
                        _showAddDialog.value = false
                        onFriendReady(g.id)
                        return@launch
                    }
                }
            }

            // Uses the same naming fallback as the list, so the message shows the name the row
            // will show.
            val name = user.name.ifBlank { user.username ?: "Friend" }
            // The new group is created with only the chosen user in memberIds.
            container.groups.create(CreateGroupRequest(name = name, description = "[direct]", memberIds = listOf(user.id)))
                .onSuccess { group ->
                    _showAddDialog.value = false
                    _message.value = "Added $name to your friends"
                    // refresh starts its own coroutine, so onFriendReady runs without waiting for
                    // the list to reload.
                    refresh()
                    onFriendReady(group.id)
                }
                .onFailure { _message.value = it.userMessage() }
            // Runs after either outcome. The early returns above clear the flag themselves.
            _creatingFriend.value = false
        }
    }

    /** Invite someone by email that isn't registered yet (creates a `[direct]` group + sends the invite). */
    fun inviteFriendByEmail(email: String, onFriendReady: (Long) -> Unit) {
        val trimmed = email.trim()
        // The same message is shown for an invalid email and for a tap while a creation is
        // running.
        if (_creatingFriend.value || !Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()) {
            _message.value = "Please enter a valid email address"
            return
        }
        viewModelScope.launch {
            _creatingFriend.value = true
            // The group is named after the email's local part, matching the invitation fallback in
            // fetchFriends.
            val name = trimmed.substringBefore("@").replaceFirstChar { it.uppercase() }
            container.groups.create(CreateGroupRequest(name = name, description = "[direct]"))
                .onSuccess { group ->
                    container.groups.invite(group.id, trimmed)
                        .onSuccess {
                            _showAddDialog.value = false
                            _message.value = "Invitation sent to $trimmed"
                            refresh()
                            onFriendReady(group.id)
                        }
                        // A refused invitation leaves no empty direct group behind.
                        .onFailure { container.groups.delete(group.id); _message.value = it.userMessage() }
                }
                .onFailure { _message.value = it.userMessage() }
            _creatingFriend.value = false
        }
    }

    /**
     * Removing a friend deletes the whole direct group, and on success the list reloads without
     * the spinner.
     */
    fun deleteFriend(groupId: Long) {
        viewModelScope.launch {
            container.groups.delete(groupId)
                .onSuccess { _message.value = "Friend removed"; refresh() }
                .onFailure { _message.value = it.userMessage() }
        }
    }

    /**
     * The UI calls this after showing a message so it isn't shown again.
     */
    fun consumeMessage() { _message.value = null }
}
