/*
 * Loads one expense for a detail screen and exposes a load state, a deleted flag and a one-shot
 * message. Loading starts in init; a refresh keeps the current content and sends failures to the
 * message instead of the error state. Both a not_found error and a successful delete set deleted,
 * which nothing here ever resets.
 */
package com.peldafen.expensedivider.ui.expense

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.errorCode
import com.peldafen.expensedivider.ui.common.userMessage

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ExpenseDetailViewModel(
    private val container: AppContainer,
    private val expenseId: Long
) : ViewModel() {

    private val _state = MutableStateFlow<UiState<ExpenseDto>>(UiState.Loading)
    val state: StateFlow<UiState<ExpenseDto>> = _state.asStateFlow()

    private val _deleted = MutableStateFlow(false)
    val deleted: StateFlow<Boolean> = _deleted.asStateFlow()

    /**
     * Holds one pending message until consumeMessage sets it back to null.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /**
     * Recomputed from the container on every read, using this view model's expenseId.
     */
    val receiptUrl: String get() = container.receiptUrl(expenseId)

    init {
        load()
    }

    fun load(showSpinner: Boolean = true) {
        viewModelScope.launch {
            if (showSpinner) _state.value = UiState.Loading
            container.expenses.expense(expenseId).onSuccess {
                _state.value = UiState.Success(it)
            }.onFailure { t ->
                when {
                    // A missing expense is treated as already deleted.
                    t.errorCode() == "not_found" -> _deleted.value = true
                    // Only a spinner load replaces the content with an error; a failed refresh
                    // leaves the current state on screen.
                    showSpinner -> _state.value = UiState.Error(t.userMessage())
                    else -> _message.value = t.userMessage()
                }
            }
        }
    }

    fun refresh() {
        load(showSpinner = false)
    }

    fun delete() {
        viewModelScope.launch {
            container.expenses.delete(expenseId).onSuccess {
                _deleted.value = true
            }.onFailure { _message.value = it.userMessage() }
        }
    }

    fun consumeMessage() {
        _message.value = null
    }
}
