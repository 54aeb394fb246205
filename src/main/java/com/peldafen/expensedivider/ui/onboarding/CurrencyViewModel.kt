/*
 * Backs a currency picker by holding the selected code and the list of currencies to offer, then
 * saving the choice locally and, for signed-in users, to the account. The init coroutine seeds the
 * selection from the stored currency before the list refresh. save reads whatever is selected at
 * that moment and reports progress and failure through the saving and error flows.
 */
package com.peldafen.expensedivider.ui.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.CurrencyDto
import com.peldafen.expensedivider.ui.common.userMessage

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class CurrencyViewModel(private val container: AppContainer) : ViewModel() {

    /**
     * Fallback code shown until init reads the stored currency; both select and that read
     * overwrite it.
     */
    private val _selected = MutableStateFlow("INR")
    val selected: StateFlow<String> = _selected.asStateFlow()

    // Starts on the bundled list and is re-read once the server config has loaded.
    private val _currencies = MutableStateFlow(Money.all())
    val currencies: StateFlow<List<CurrencyDto>> = _currencies.asStateFlow()

    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        viewModelScope.launch {
            // Pre-select the saved currency.
            _selected.value = container.auth.currency.first()
            // The list is replaced only when config succeeds; on failure the bundled list stays.
            container.auth.config().onSuccess { _currencies.value = Money.all() }
        }
    }

    fun select(code: String) {
        _selected.value = code
    }

    /** Persist the chosen currency as the account default (when signed in), then proceed. */
    fun save(onDone: () -> Unit) {
        // Ignores a repeat save while the saving flag is still set.
        if (_saving.value) return
        viewModelScope.launch {
            _saving.value = true
            _error.value = null
            val code = _selected.value
            // The chosen code is handed to chooseCurrency before the sign-in check, so this step
            // runs whether or not the account update below succeeds.
            container.auth.chooseCurrency(code)
            val signedIn = container.auth.signedIn.first()
            if (!signedIn) {
                // Signed out: proceed without updating the account.
                onDone()
                _saving.value = false
                return@launch
            }
            // On failure the message goes to error and onDone is skipped, so the caller stays
            // where it is; saving is cleared after either outcome.
            container.auth.updateMe(defaultCurrency = code)
                .onFailure { _error.value = it.userMessage() }
                .onSuccess { onDone() }
            _saving.value = false
        }
    }
}
