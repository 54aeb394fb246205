/*
 * Loads friends, first setting the Loading state when showSpinner is true so the screen can show a
 * spinner.
 */
package com.peldafen.expensedivider.ui.friends

import com.peldafen.expensedivider.ui.common.UiState

internal suspend fun FriendsViewModel.loadFriends(showSpinner: Boolean) {
    if (showSpinner) _state.value = UiState.Loading
    fetchFriends()
}
