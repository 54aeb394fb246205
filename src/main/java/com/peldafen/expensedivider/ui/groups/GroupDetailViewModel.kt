/*
 * Backs the screen for one group by fetching the group and the first page of its expenses and
 * exposing both as state flows. It refreshes them whenever an app event names this group. Both
 * fetches run in turn in one coroutine, group first, so a failed expense fetch never hides the
 * group. refresh and pullRefresh replace the list with the first page, while loadMore appends
 * later pages. If the group is left, deleted or reported missing, the view model sets closed
 * instead of showing an error.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.AppEvent
import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.errorCode
import com.peldafen.expensedivider.ui.common.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GroupDetailViewModel(
    private val container: AppContainer,
    private val groupId: Long,
) : ViewModel() {

    private val _group = MutableStateFlow<UiState<GroupDto>>(UiState.Loading)
    val group: StateFlow<UiState<GroupDto>> = _group.asStateFlow()

    private val _expenses = MutableStateFlow<List<ExpenseDto>>(emptyList())
    val expenses: StateFlow<List<ExpenseDto>> = _expenses.asStateFlow()

    /**
     * Cursor for the next expense page. Null means the last page has been reached, so loadMore
     * does nothing.
     */
    private val _next = MutableStateFlow<String?>(null)
    val next: StateFlow<String?> = _next.asStateFlow()
    private val _loadingMore = MutableStateFlow(false)
    val loadingMore: StateFlow<Boolean> = _loadingMore.asStateFlow()
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()
    private val _closed = MutableStateFlow(false)
    val closed: StateFlow<Boolean> = _closed.asStateFlow()

    init {
        load()
        viewModelScope.launch {
            // An event with group id 0 applies to every group, so it also refreshes this one.
            // These refreshes never show the loading state.
            container.events.collect { e ->
                when (e) {
                    is AppEvent.GroupUpdated -> if (e.groupId == groupId || e.groupId == 0L) refresh()
                    is AppEvent.ExpenseChanged -> if (e.groupId == groupId || e.groupId == 0L) refresh()
                    is AppEvent.SettlementChanged -> if (e.groupId == groupId || e.groupId == 0L) refresh()
                    is AppEvent.RefreshRequested -> refresh()
                }
            }
        }
    }

    fun load(showSpinner: Boolean = true) {
        viewModelScope.launch {
            // With showSpinner false the current group stays shown, and a failure other than
            // not_found leaves it unchanged.
            if (showSpinner) _group.value = UiState.Loading
            container.groups.group(groupId)
                .onSuccess { _group.value = UiState.Success(it) }
                .onFailure { e ->
                    if (e.errorCode() == "not_found") _closed.value = true
                    else if (showSpinner) _group.value = UiState.Error(e.userMessage())
                }
            // An expense failure shows the error on a spinner load; a silent refresh keeps the
            // previous list and cursor.
            container.expenses.list(groupId)
                .onSuccess { page ->
                    _expenses.value = page.expenses
                    _next.value = page.next
                }
                .onFailure { if (showSpinner) _group.value = UiState.Error(it.userMessage()) }
        }
    }

    fun refresh() = load(showSpinner = false)

    /**
     * Unlike refresh, this drives isRefreshing for the pull indicator and ignores not_found, so it
     * never closes the screen.
     */
    fun pullRefresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            container.groups.group(groupId).onSuccess { _group.value = UiState.Success(it) }
            container.expenses.list(groupId).onSuccess { page ->
                _expenses.value = page.expenses
                _next.value = page.next
            }
            _isRefreshing.value = false
        }
    }

    fun loadMore() {
        // No cursor means no more pages. A load already running must not append the same page
        // twice.
        val cursor = _next.value ?: return
        if (_loadingMore.value) return
        viewModelScope.launch {
            _loadingMore.value = true
            container.expenses.list(groupId, cursor)
                .onSuccess { page ->
                    _expenses.value = _expenses.value + page.expenses
                    _next.value = page.next
                }
            _loadingMore.value = false
        }
    }

    fun leave(myUserId: Long) {
        viewModelScope.launch {
            container.groups.removeMember(groupId, myUserId)
                .onSuccess { _closed.value = true }
                .onFailure { _message.value = it.userMessage() }
        }
    }

    fun deleteGroup() {
        viewModelScope.launch {
            container.groups.delete(groupId)
                .onSuccess { _closed.value = true }
                .onFailure { _message.value = it.userMessage() }
        }
    }

    /** Current signed-in user id, or 0 when there is no session. */
    suspend fun myUserId(): Long = container.sessionStore.currentSession()?.userId ?: 0L

    /**
     * Called after the message has been shown, so it is not shown again.
     */
    fun consumeMessage() {
        _message.value = null
    }
}
