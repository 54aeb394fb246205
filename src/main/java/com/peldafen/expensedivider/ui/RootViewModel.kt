package com.peldafen.expensedivider.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Resolves the startup [Gate] in this order:
 * currency → login → username → invite → [payment setup] → main.
 */
class RootViewModel(private val container: AppContainer) : ViewModel() {
    private val _gate = MutableStateFlow<Gate>(Gate.Loading)
    val gate: StateFlow<Gate> = _gate.asStateFlow()

    val signedIn = container.auth.signedIn
        .map { it as Boolean? }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        viewModelScope.launch {
            // The config result is not used here; the call only runs before resolving.
            container.auth.config()
            resolve()
        }
    }

    private suspend fun resolve() {
        val auth = container.auth
        if (!auth.currencyChosen.first()) { _gate.value = Gate.Currency; return }
        if (!auth.signedIn.first()) { _gate.value = Gate.Login; return }
        val me = auth.me().getOrNull()
        if (me == null) {
            // Network hiccup: keep going if we still hold a token, else back to login.
            _gate.value = if (auth.signedIn.first()) Gate.Main else Gate.Login
            return
        }
        val pending = auth.pendingInvite.first()
        when {
            me.needsUsername -> _gate.value = Gate.Username
            pending != null -> _gate.value = Gate.Invite(pending)
            // Users who have not seen the payment-method step yet are shown it.
            !auth.paymentSetupSeen.first() -> _gate.value = Gate.PaymentSetup
            else -> _gate.value = Gate.Main
        }
    }
}
