package com.peldafen.expensedivider.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.remote.ApiException
import com.peldafen.expensedivider.ui.common.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Sign out and account deletion for the settings screen. Both end the session, after which the
 * navigation returns to Login.
 */
class SettingsViewModel(private val container: AppContainer) : ViewModel() {
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun signOut() {
        viewModelScope.launch { container.auth.signOut() }
    }

    /** Deletes the account; a refusal lists the groups still unsettled. */
    fun deleteAccount() {
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true
            _error.value = null
            container.auth.deleteAccount().onFailure { e ->
                val groups = (e as? ApiException)?.unsettledGroups().orEmpty()
                _error.value = (listOf(e.userMessage()) + groups.map { "• $it" }).joinToString("\n")
            }
            _busy.value = false
        }
    }

    fun clearError() {
        _error.value = null
    }
}
