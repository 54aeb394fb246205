/*
 * Refreshes group detail state in two sequential fetches: the group first, then the expense list
 * and its `next` value.
 */
package com.peldafen.expensedivider.ui.groups

import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.errorCode
import com.peldafen.expensedivider.ui.common.userMessage

/** Fetches the group and its expenses; a `not_found` error closes the screen. */
private suspend fun GroupDetailViewModel.loadGroupAndExpenses(showSpinner: Boolean) {
    if (showSpinner) _group.value = UiState.Loading
    container.groups.group(groupId)
        .onSuccess { _group.value = UiState.Success(it) }
        .onFailure { e ->
            when {
                errorCode(e) == "not_found" -> _closed.value = true
                // Other errors replace the group state only on a spinner load; a silent refresh
                // keeps the group already shown.
                showSpinner -> _group.value = UiState.Error(userMessage(e))
                else -> Unit
            }
        }
    // Runs even after the group fetch fails or reports not_found.
    container.expenses.list(groupId)
        .onSuccess { response ->
            _expenses.value = response.expenses
            _next.value = response.next
        }
        // A failed expense fetch shows the error on a spinner load; a silent refresh keeps
        // whatever is already shown.
        .onFailure { e -> if (showSpinner) _group.value = UiState.Error(userMessage(e)) }
}
