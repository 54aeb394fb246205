/*
 * Keeps the user's payment methods as a UiState and drives one add-or-edit editor at a time,
 * talking to container.users. load shows a spinner and replaces the state with the fetch result.
 * reload, after a save or delete, swaps in new data only on success and otherwise leaves the old
 * list. Opening, cancelling and closing the editor go through open, which also clears the error
 * and field errors. Short confirmations and delete failures go to message, which the screen clears
 * with consumeMessage.
 */
package com.peldafen.expensedivider.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.remote.PaymentMethodDto
import com.peldafen.expensedivider.data.remote.PaymentMethodRequest
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.fieldErrors
import com.peldafen.expensedivider.ui.common.toUiState
import com.peldafen.expensedivider.ui.common.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The user's payment methods and the add/edit editor (Payment methods screen and payment setup). */
class PaymentMethodsViewModel(private val container: AppContainer) : ViewModel() {
    /** The open editor; [existing] is the method being edited, null when adding one. */
    data class Editing(val existing: PaymentMethodDto?)

    private val _state = MutableStateFlow<UiState<List<PaymentMethodDto>>>(UiState.Loading)
    val state: StateFlow<UiState<List<PaymentMethodDto>>> = _state.asStateFlow()
    private val _editing = MutableStateFlow<Editing?>(null)
    val editing: StateFlow<Editing?> = _editing.asStateFlow()
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    private val _fieldErrors = MutableStateFlow<Map<String, String>>(emptyMap())
    val fieldErrors: StateFlow<Map<String, String>> = _fieldErrors.asStateFlow()
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /**
     * Loading starts as soon as the view model is created, so state begins as Loading and then
     * holds the first fetch result.
     */
    init { load() }

    /** Loads the list with the spinner (also the retry). */
    fun load() {
        _state.value = UiState.Loading
        viewModelScope.launch { _state.value = container.users.paymentMethods().toUiState() }
    }

    private suspend fun reload() {
        container.users.paymentMethods().onSuccess { _state.value = UiState.Success(it) }
    }

    fun startAdd() = open(Editing(null))

    fun startEdit(pm: PaymentMethodDto) = open(Editing(pm))

    fun cancelEdit() = open(null)

    /**
     * Clearing both error flows on every open means a reopened editor never shows errors from an
     * earlier attempt.
     */
    private fun open(editing: Editing?) {
        _editing.value = editing
        _error.value = null
        _fieldErrors.value = emptyMap()
    }

    /** Creates or updates (when editing) the method, closing the editor on success. */
    fun save(body: PaymentMethodRequest) {
        // Save does nothing when no editor is open or a save is already running; existing then
        // decides between create and update.
        val editing = _editing.value ?: return
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true
            _error.value = null
            _fieldErrors.value = emptyMap()
            val existing = editing.existing
            val result = if (existing == null) container.users.createPaymentMethod(body)
            else container.users.updatePaymentMethod(existing.id, body)
            result
                .onSuccess {
                    _editing.value = null
                    // The message is chosen from existing, captured before the editor was cleared,
                    // so it still tells added from updated.
                    _message.value = if (existing == null) "Payment method added" else "Payment method updated"
                    reload()
                }
                .onFailure { e ->
                    _fieldErrors.value = e.fieldErrors()
                    // Field errors take priority: the general error is set only when the failure
                    // carries no field errors.
                    if (_fieldErrors.value.isEmpty()) _error.value = e.userMessage()
                }
            // Because reload is awaited inside onSuccess, busy stays true until the refreshed list
            // has been fetched.
            _busy.value = false
        }
    }

    /**
     * Both outcomes report through message, and the editor state is left as it is.
     */
    fun delete(pm: PaymentMethodDto) {
        viewModelScope.launch {
            container.users.deletePaymentMethod(pm.id)
                .onSuccess {
                    _message.value = "Payment method removed"
                    reload()
                }
                .onFailure { _message.value = it.userMessage() }
        }
    }

    /**
     * Called once the screen has shown the message, so the same text is not shown again.
     */
    fun consumeMessage() {
        _message.value = null
    }
}
