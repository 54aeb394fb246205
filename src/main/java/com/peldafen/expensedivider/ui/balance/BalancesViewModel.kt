/*
 * Holds one group's balances as a UI state flow, fetched from container.balances when the view
 * model is created and fetched again when app events touch this group. load, refresh and
 * pullRefresh all make the same balances call. They differ in whether the Loading state or the
 * isRefreshing flag is shown, and in whether a failure replaces the current state. The signed-in
 * user id is read in its own coroutine, alongside the first fetch.
 */
package com.peldafen.expensedivider.ui.balance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.AppEvent
import com.peldafen.expensedivider.data.remote.BalancesResponse
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Loads "who owes whom" for one group. Refreshes when a settlement or expense changes it. */
class BalancesViewModel(
    private val container: AppContainer,
    private val groupId: Long,
) : ViewModel() {

    private val _state = MutableStateFlow<UiState<BalancesResponse>>(UiState.Loading)
    val state: StateFlow<UiState<BalancesResponse>> = _state.asStateFlow()

    /** The signed-in user's id, read from the session. 0 = no session. */
    private val _myUserId = MutableStateFlow(0L)
    val myUserId: StateFlow<Long> = _myUserId.asStateFlow()

    init {
        // This runs in its own coroutine, so myUserId can still be 0 when the first balances
        // arrive.
        viewModelScope.launch { _myUserId.value = container.sessionStore.currentSession()?.userId ?: 0L }
        load()
        viewModelScope.launch {
            container.events.collect { event ->
                when (event) {
                    is AppEvent.SettlementChanged ->
                        if (event.groupId == groupId || event.groupId == 0L) refresh()
                    is AppEvent.ExpenseChanged ->
                        if (event.groupId == groupId || event.groupId == 0L) refresh()
                    is AppEvent.RefreshRequested -> refresh()
                    else -> {}
                }
            }
        }
    }

    fun load(showSpinner: Boolean = true) {
        viewModelScope.launch {
            if (showSpinner) _state.value = UiState.Loading
            // On success the state is always replaced, whether or not the spinner was shown.
            container.balances.balances(groupId).fold(
                onSuccess = { _state.value = UiState.Success(it) },
                onFailure = { if (showSpinner) _state.value = UiState.Error(it.userMessage()) },
            )
        }
    }

    /** Reload silently, without flashing the spinner — used after changes. */
    fun refresh() = load(showSpinner = false)

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    fun pullRefresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            // A failure is ignored here; the flag is cleared once the call returns, whatever the
            // result.
            container.balances.balances(groupId).onSuccess { _state.value = UiState.Success(it) }
            _isRefreshing.value = false
        }
    }
}
