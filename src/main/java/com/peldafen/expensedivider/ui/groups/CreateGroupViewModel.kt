/*
 * Holds the state for a screen that either creates a new group or edits an existing one, depending
 * on whether groupId is null. Each field and status lives in a private MutableStateFlow and is
 * exposed read-only, while the UI changes values only through the setter methods. On start, create
 * mode loads the default currency and suggested friends, and edit mode fills the fields from the
 * stored group. The save method builds a create or update request from the current values. Member
 * search waits briefly and drops stale replies, and photo upload and removal work only when
 * editing.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import com.peldafen.expensedivider.data.remote.SearchUserDto
import com.peldafen.expensedivider.data.remote.UpdateGroupRequest
import com.peldafen.expensedivider.ui.common.fieldErrors
import com.peldafen.expensedivider.ui.common.userMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class CreateGroupViewModel(private val container: AppContainer, private val groupId: Long?) : ViewModel() {
    val isEditing = groupId != null
    /**
     * Starts true only in edit mode, because create mode has nothing to fetch; init clears it once
     * the group request finishes, whether it succeeded or failed.
     */
    private val _loading = MutableStateFlow(isEditing)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _name = MutableStateFlow("")
    val name: StateFlow<String> = _name.asStateFlow()
    private val _description = MutableStateFlow("")
    val description: StateFlow<String> = _description.asStateFlow()
    private val _icon = MutableStateFlow(GROUP_ICONS.first())
    val icon: StateFlow<String> = _icon.asStateFlow()
    /**
     * Placeholder only: create mode replaces it with the account currency, and edit mode replaces
     * it with the group's currency on a successful load.
     */
    private val _currency = MutableStateFlow("INR")
    val currency: StateFlow<String> = _currency.asStateFlow()
    /**
     * Set when the loaded group already has expenses; save then sends no currency, so the existing
     * one is kept.
     */
    private val _currencyLocked = MutableStateFlow(false)
    val currencyLocked: StateFlow<Boolean> = _currencyLocked.asStateFlow()

    private val _members = MutableStateFlow<List<SearchUserDto>>(emptyList())
    val members: StateFlow<List<SearchUserDto>> = _members.asStateFlow()
    private val _friends = MutableStateFlow<List<SearchUserDto>>(emptyList())
    val friends: StateFlow<List<SearchUserDto>> = _friends.asStateFlow()
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()
    private val _results = MutableStateFlow<List<SearchUserDto>>(emptyList())
    val results: StateFlow<List<SearchUserDto>> = _results.asStateFlow()
    private val _searching = MutableStateFlow(false)
    val searching: StateFlow<Boolean> = _searching.asStateFlow()

    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    private val _fieldErrors = MutableStateFlow<Map<String, String>>(emptyMap())
    val fieldErrors: StateFlow<Map<String, String>> = _fieldErrors.asStateFlow()

    /** Group photo URL (edit mode only) and in-flight upload flag. */
    private val _imageUrl = MutableStateFlow<String?>(null)
    val imageUrl: StateFlow<String?> = _imageUrl.asStateFlow()
    private val _uploading = MutableStateFlow(false)
    val uploading: StateFlow<Boolean> = _uploading.asStateFlow()

    /**
     * True only when the trimmed name has text and no save is running; for example, a name of "  "
     * gives false.
     */
    val canSave get() = _name.value.trim().isNotEmpty() && !_saving.value

    init {
        viewModelScope.launch {
            if (groupId == null) {
                // first() suspends until the auth currency flow emits once, so loadFriends starts
                // only after the currency is set.
                _currency.value = container.auth.currency.first()
                loadFriends()
            } else {
                container.groups.group(groupId).onSuccess { group ->
                    _name.value = group.name
                    _description.value = group.description.orEmpty()
                    _icon.value = group.icon ?: GROUP_ICONS.first()
                    _currency.value = group.currency
                    // A missing expenseCount counts as zero, which leaves the currency editable.
                    _currencyLocked.value = (group.expenseCount ?: 0) > 0
                    if (group.hasImage) _imageUrl.value = container.groupImageUrl(group.id, group.imageVersion)
                }.onFailure { _error.value = it.userMessage() }
                _loading.value = false
            }
        }
    }

    /** Suggested people on the add-member step: the user's 1:1 friends (each lives in a
     * `[direct]` pair-group, so the union of those pair-groups' members = friend set). */
    private fun loadFriends() {
        viewModelScope.launch {
            // With no session the id falls back to 0L, so every real member counts as "not me".
            val myId = container.sessionStore.currentSession()?.userId ?: 0L
            val directGroups = container.groups.groups().getOrElse { emptyList() }
                .filter { it.description == "[direct]" }
            // Each pair-group adds at most one person, the first member who is not the current
            // user. A group whose member fetch fails is skipped.
            val friends = directGroups.mapNotNull { g ->
                container.groups.members(g.id).getOrNull()
                    ?.firstOrNull { it.id != myId }
                    ?.let { SearchUserDto(it.id, it.username, it.name, it.picture, false, false) }
            }
            // Two pair-groups with the same other person would list them twice, so duplicates are
            // removed by id.
            _friends.value = friends.distinctBy { it.id }
        }
    }

    /**
     * Input past 60 characters is cut off. Any server error for "name" is cleared as soon as the
     * user edits the field.
     */
    fun setName(value: String) { _name.value = value.take(60); _fieldErrors.value -= "name" }
    fun setDescription(value: String) { _description.value = value.take(300) }
    fun setIcon(value: String) { _icon.value = value }
    fun setCurrency(value: String) { _currency.value = value }
    fun setQuery(value: String) {
        _query.value = value
        // A query shorter than two characters after trimming clears the results, but longer
        // queries keep the old list until search runs.
        if (value.trim().length < 2) _results.value = emptyList()
    }

    fun search() {
        val q = _query.value.trim()
        if (q.length < 2) return
        viewModelScope.launch {
            _searching.value = true
            // Works as a debounce: if the query changes within 250 ms, this run stops without a
            // network call. For example, searching "ab" and then typing "abc" ends the "ab" run
            // here.
            delay(250)
            if (_query.value.trim() != q) {
                _searching.value = false
                return@launch
            }
            // groupId is null in create mode; when editing, it lets the server mark people who are
            // already members.
            val result = container.users.search(q, groupId)
            // A reply for a query the user has since changed is dropped.
            if (_query.value.trim() == q) result.onSuccess { found ->
                val taken = _members.value.map { it.id }.toSet()
                // Hides the current user, existing group members, and anyone already picked in
                // this session.
                _results.value = found.filter { !it.isMe && !it.isMember && it.id !in taken }
            }.onFailure { _results.value = emptyList(); _error.value = it.userMessage() }
            _searching.value = false
        }
    }

    fun addMember(user: SearchUserDto) {
        // Adding someone already picked changes nothing but still resets the search box and
        // results.
        if (_members.value.any { it.id == user.id }) { _query.value = ""; _results.value = emptyList(); return }
        _members.value += user; _query.value = ""; _results.value = emptyList()
    }
    fun removeMember(user: SearchUserDto) { _members.value = _members.value.filter { it.id != user.id } }

    /** Uploads a group photo (edit mode only). */
    fun uploadImage(bytes: ByteArray) {
        // Does nothing in create mode, because there is no group id to attach the photo to.
        val id = groupId ?: return
        viewModelScope.launch {
            _uploading.value = true
            _error.value = null
            container.groups.uploadImage(id, bytes).onSuccess { group ->
                _imageUrl.value = container.groupImageUrl(group.id, group.imageVersion)
            }.onFailure { _error.value = it.userMessage() }
            _uploading.value = false
        }
    }

    fun removeImage() {
        val id = groupId ?: return
        viewModelScope.launch {
            _uploading.value = true
            container.groups.deleteImage(id)
                .onSuccess { _imageUrl.value = null }
                .onFailure { _error.value = it.userMessage() }
            _uploading.value = false
        }
    }

    fun save(onSaved: (Long) -> Unit) {
        // Stops a second save while one is in flight, and stops a save with a blank name.
        if (!canSave) return
        viewModelScope.launch {
            _saving.value = true; _error.value = null; _fieldErrors.value = emptyMap()
            val result = if (groupId == null) {
                container.groups.create(
                    CreateGroupRequest(
                        name = _name.value.trim(),
                        description = _description.value.trim().ifBlank { null },
                        icon = _icon.value,
                        currency = _currency.value,
                        memberIds = _members.value.map { it.id },
                    )
                )
            } else {
                container.groups.update(
                    groupId,
                    UpdateGroupRequest(
                        name = _name.value.trim(),
                        description = _description.value.trim(),
                        icon = _icon.value,
                        currency = _currency.value.takeUnless { _currencyLocked.value },
                    )
                )
            }
            // The callback gets the id of the group the server returns, so a new group can be
            // opened right away.
            result.onSuccess { onSaved(it.id) }.onFailure { throwable ->
                _fieldErrors.value = throwable.fieldErrors()
                // The first field error message is also shown as the general error, and the
                // throwable's userMessage is used only when there are no field errors.
                _error.value = throwable.fieldErrors().values.firstOrNull() ?: throwable.userMessage()
            }
            // Runs after success or failure alike, so the save button is enabled again.
            _saving.value = false
        }
    }
}
