/*
 * Drives Google sign-in for onboarding and exposes busy, error and the stored currency as flows.
 * signIn passes the Activity context and the container's device name to the auth layer, then tells
 * the caller whether the signed-in user still needs a username.
 */
package com.peldafen.expensedivider.ui.onboarding

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.ui.common.errorCode
import com.peldafen.expensedivider.ui.common.userMessage

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class LoginViewModel(private val container: AppContainer) : ViewModel() {
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    private val _currency = MutableStateFlow("INR")
    val currency: StateFlow<String> = _currency.asStateFlow()

    init {
        // Replaces the INR default with the first value of the stored currency flow.
        viewModelScope.launch { _currency.value = container.auth.currency.first() }
    }

    /** @param activityContext the current Activity context */
    fun signIn(activityContext: Context, onSignedIn: (Boolean) -> Unit) {
        // A second tap while busy is set starts no new sign-in.
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true
            _error.value = null
            // The callback runs only on success; a failure instead sets error unless its code is
            // cancelled. busy is cleared after either outcome.
            container.auth.signInWithGoogle(activityContext, container.deviceName)
                .onSuccess { r -> onSignedIn(r.user.needsUsername) }
                .onFailure { e ->
                    // A cancelled sign-in shows no error.
                    if (e.errorCode() != "cancelled") _error.value = e.userMessage()
                }
            _busy.value = false
        }
    }
}
