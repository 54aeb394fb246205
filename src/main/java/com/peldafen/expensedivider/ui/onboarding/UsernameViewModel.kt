/*
 * Holds the username being typed plus busy and error flags, and saves the username through
 * container.auth.updateMe.
 */
package com.peldafen.expensedivider.ui.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.ui.common.fieldErrors
import com.peldafen.expensedivider.ui.common.userMessage
import com.peldafen.expensedivider.ui.invite.cleanUsername
import com.peldafen.expensedivider.ui.invite.isValidUsername
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Chooses the new account's username, with the same filter and rule as the invitation screen. */
class UsernameViewModel(private val container: AppContainer) : ViewModel() {
    private val _username = MutableStateFlow("")
    val username: StateFlow<String> = _username.asStateFlow()
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun setUsername(value: String) {
        // Filtering happens on input, so apart from the empty start value _username only holds
        // text that went through cleanUsername; a new edit also clears the previous error.
        _username.value = cleanUsername(value)
        _error.value = null
    }

    val usernameValid: Boolean get() = isValidUsername(_username.value)

    /** Saves the username through `auth.updateMe`, then calls [onDone]. */
    fun save(onDone: () -> Unit) {
        // A second save while one is running, or an invalid name, returns at once without setting
        // any error.
        if (_busy.value || !usernameValid) return
        viewModelScope.launch {
            _busy.value = true
            // On failure, the server's field error for username is shown if present, otherwise the
            // general user message; onDone runs only on success.
            container.auth.updateMe(username = _username.value)
                .onSuccess { onDone() }
                .onFailure { _error.value = it.fieldErrors()["username"] ?: it.userMessage() }
            // busy is cleared after either outcome, so the button becomes usable again after a
            // failure.
            _busy.value = false
        }
    }
}
