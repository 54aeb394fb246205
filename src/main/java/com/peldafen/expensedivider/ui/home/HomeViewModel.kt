package com.peldafen.expensedivider.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.remote.DashboardResponse
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.toUiState

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class HomeViewModel(
    private val container: AppContainer,
) : ViewModel() {

    private val _state = MutableStateFlow<UiState<DashboardResponse>>(UiState.Loading)
    val state: StateFlow<UiState<DashboardResponse>> = _state.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _groups = MutableStateFlow<List<GroupDto>>(emptyList())
    /** All of the user's groups, friends included, for the add-expense group picker. */
    val groups: StateFlow<List<GroupDto>> = _groups.asStateFlow()

    init {
        load()
        // every app event refreshes the dashboard
        viewModelScope.launch { container.events.collect { refresh() } }
    }

    /** Loads the dashboard and publishes the result as the screen state. */
    fun load() {
        viewModelScope.launch { _state.value = container.feed.dashboard().toUiState() }
    }

    /** Silently reloads the dashboard; a failure keeps the current state. */
    fun refresh() {
        viewModelScope.launch {
            container.feed.dashboard().onSuccess { _state.value = UiState.Success(it) }
        }
    }

    /** User-initiated pull-to-refresh; the loading is driven by [isRefreshing] alone. */
    fun pullRefresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            container.feed.dashboard().onSuccess { _state.value = UiState.Success(it) }
            _isRefreshing.value = false
        }
    }

    /** Loads every group for the picker; a failure keeps the last list. */
    fun loadGroups() {
        viewModelScope.launch { container.groups.groups().onSuccess { _groups.value = it } }
    }
}
