package com.peldafen.expensedivider.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.remote.UserDto
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.toUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The signed-in user for the Profile tab, and how many payment methods they saved. */
class ProfileViewModel(private val container: AppContainer) : ViewModel() {
    private val _state = MutableStateFlow<UiState<UserDto>>(UiState.Loading)
    val state: StateFlow<UiState<UserDto>> = _state.asStateFlow()
    private val _paymentCount = MutableStateFlow(0)
    val paymentCount: StateFlow<Int> = _paymentCount.asStateFlow()

    init { load() }

    /** Loads with the spinner (also the retry). */
    fun load() {
        _state.value = UiState.Loading
        fetch(showErrors = true)
    }

    /** Reloads silently: a failure keeps what is shown. */
    fun refresh() = fetch(showErrors = false)

    private fun fetch(showErrors: Boolean) {
        viewModelScope.launch {
            val me = container.auth.me()
            if (showErrors || me.isSuccess) _state.value = me.toUiState()
            container.users.paymentMethods().onSuccess { _paymentCount.value = it.size }
        }
    }
}
