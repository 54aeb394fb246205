/*
 * Loads the view model's group and publishes its members, or the failure's user message, to the
 * shared state.
 */
package com.peldafen.expensedivider.ui.groups

import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.userMessage
import kotlinx.coroutines.CoroutineScope

internal class MembersViewModelLoadClosure(
    private val showSpinner: Boolean,
    private val viewModel: MembersViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without the spinner, the old state stays shown until the result replaces it.
        if (showSpinner) viewModel._state.value = UiState.Loading
        // Null members become an empty list.
        viewModel._state.value = viewModel.container.groups.group(viewModel.groupId).fold(
            onSuccess = { UiState.Success(MembersViewModel.Data(it, it.members ?: emptyList())) },
            onFailure = { UiState.Error(it.userMessage()) },
        )
    }
}
