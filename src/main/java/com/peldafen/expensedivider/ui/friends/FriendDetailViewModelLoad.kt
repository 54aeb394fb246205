/*
 * Starts a details reload as a coroutine in viewModelScope, so load returns at once and the reload
 * stops if that scope is cancelled.
 */
package com.peldafen.expensedivider.ui.friends

import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.ui.common.UiState
import kotlinx.coroutines.launch

/**
 * Launches a fetch of the friend details in the view model's scope.
 *
 * Sets [UiState.Loading] first only when [showSpinner] is `true`; otherwise the current state
 * stays as it is until [fetchDetails] completes.
 */
internal fun FriendDetailViewModel.load(showSpinner: Boolean) {
    viewModelScope.launch {
        // Setting Loading inside the coroutine keeps it ordered just before the fetch.
        if (showSpinner) _state.value = UiState.Loading
        fetchDetails()
    }
}
