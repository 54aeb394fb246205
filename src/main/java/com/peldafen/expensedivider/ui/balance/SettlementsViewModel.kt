/*
 * Holds one group's settlements for a screen, pages through them with a cursor and changes a
 * settlement's status. load fills state with the first page and stores the next cursor, loadMore
 * appends further pages, and setStatus posts a change and then reloads quietly. Matching app
 * events also reload quietly, and one-off texts stay in message until consumeMessage clears them.
 */
package com.peldafen.expensedivider.ui.balance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.AppEvent
import com.peldafen.expensedivider.data.remote.SettlementDto
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.dataOrNull
import com.peldafen.expensedivider.ui.common.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SettlementsViewModel(private val container: AppContainer, private val groupId: Long) : ViewModel() {
    private val _state = MutableStateFlow<UiState<List<SettlementDto>>>(UiState.Loading)
    val state: StateFlow<UiState<List<SettlementDto>>> = _state.asStateFlow()
    /**
     * Cursor for the next page; while it is null, loadMore returns at once.
     */
    private val _next = MutableStateFlow<Long?>(null)
    val next: StateFlow<Long?> = _next.asStateFlow()
    private val _loadingMore = MutableStateFlow(false)
    val loadingMore: StateFlow<Boolean> = _loadingMore.asStateFlow()

    private val _busy = MutableStateFlow<Long?>(null)   // settlement id with an in-flight status change
    val busy: StateFlow<Long?> = _busy.asStateFlow()
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    init {
        load()
        // Reload when a settlement of this group changes; a group id of 0 matches every group.
        viewModelScope.launch {
            container.events.collect {
                if (it is AppEvent.SettlementChanged && (it.groupId == groupId || it.groupId == 0L)) refresh()
            }
        }
    }

    /**
     * A successful load replaces the whole list and the cursor, so any pages that loadMore added
     * are dropped.
     */
    fun load(showSpinner: Boolean = true) {
        viewModelScope.launch {
            if (showSpinner) _state.value = UiState.Loading
            container.balances.settlements(groupId).onSuccess {
                _state.value = UiState.Success(it.settlements); _next.value = it.next
            }.onFailure { if (showSpinner) _state.value = UiState.Error(it.userMessage()) }
        }
    }

    /** Reloads without showing the loading spinner or an error state. */
    fun refresh() = load(showSpinner = false)

    fun loadMore() {
        val cursor = _next.value ?: return
        // Skips while a page request is running, so the same cursor is not fetched twice.
        if (_loadingMore.value) return
        viewModelScope.launch {
            _loadingMore.value = true
            container.balances.settlements(groupId, cursor).onSuccess { page ->
                val current = _state.value.dataOrNull().orEmpty()
                _state.value = UiState.Success(current + page.settlements); _next.value = page.next
            }.onFailure { _message.value = it.userMessage() }
            // Reset after both success and failure, so a failed page can be requested again.
            _loadingMore.value = false
        }
    }

    fun setStatus(settlement: SettlementDto, status: String) {
        if (_busy.value != null) return                       // single action at a time
        viewModelScope.launch {
            _busy.value = settlement.id
            // On success, any status other than confirmed or rejected is reported as cancelled,
            // and the list reloads quietly to show the change.
            container.balances.setStatus(settlement.id, status)
                .onSuccess { _message.value = when (status) { "confirmed" -> "Payment confirmed"; "rejected" -> "Payment rejected"; else -> "Payment cancelled" }; load(showSpinner = false) }
                .onFailure { _message.value = it.userMessage() }
            // Cleared after either outcome, so another status change can start.
            _busy.value = null
        }
    }

    /**
     * Clearing the text keeps the same message from being shown again.
     */
    fun consumeMessage() { _message.value = null }
}
