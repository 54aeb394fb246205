package com.peldafen.expensedivider.ui.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.remote.ActivityDto
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.dataOrNull
import com.peldafen.expensedivider.ui.common.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Cursor-paginated activity feed. Pass [groupId] for a per-group feed. */
class ActivityViewModel(private val container: AppContainer, private val groupId: Long? = null) : ViewModel() {
    private val _state = MutableStateFlow<UiState<List<ActivityDto>>>(UiState.Loading); val state = _state.asStateFlow()
    private val _next = MutableStateFlow<Long?>(null); val next = _next.asStateFlow()
    private val _loadingMore = MutableStateFlow(false); val loadingMore = _loadingMore.asStateFlow()
    private val _isRefreshing = MutableStateFlow(false); val isRefreshing = _isRefreshing.asStateFlow()

    init {
        load()
        // Any app event -> silently refresh this feed.
        viewModelScope.launch { container.events.collect { refresh() } }
    }

    /** [showSpinner] = false is the silent background refresh: no spinner, a failure keeps the
     *  current list. */
    fun load(showSpinner: Boolean = true) {
        viewModelScope.launch {
            if (showSpinner) _state.value = UiState.Loading
            container.feed.activity(groupId).onSuccess { _state.value = UiState.Success(it.activity); _next.value = it.next }
                .onFailure { if (showSpinner) _state.value = UiState.Error(it.userMessage()) }
        }
    }

    fun refresh() = load(showSpinner = false)

    /** Explicit pull: drive the pull indicator and re-fetch the first page. */
    fun pullRefresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            container.feed.activity(groupId).onSuccess { _state.value = UiState.Success(it.activity); _next.value = it.next }
            _isRefreshing.value = false
        }
    }

    fun loadMore() {
        val cursor = _next.value ?: return
        if (_loadingMore.value) return
        viewModelScope.launch {
            _loadingMore.value = true
            container.feed.activity(groupId, cursor).onSuccess { page ->
                _state.value = UiState.Success((_state.value.dataOrNull() ?: emptyList()) + page.activity)
                _next.value = page.next
            }
            _loadingMore.value = false
        }
    }
    // groupId is null for the global feed or a group id for a single group.
}
