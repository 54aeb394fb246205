package com.peldafen.expensedivider.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stashes or clears a pending invite token.
 *
 * Runs inside a mutable DataStore transaction, supplied by
 * `SessionStore.setPendingInvite`.
 *
 * @param token raw invite token to stash, or `null` to clear
 */
internal class PendingInviteEdit(
    private val token: String?,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        if (token == null) {
            preferences.remove(SessionStore.Keys.pendingInvite)
        } else {
            preferences[SessionStore.Keys.pendingInvite] = token
        }
    }
}
