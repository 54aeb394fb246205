package com.peldafen.expensedivider.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Caches the **web client id** in DataStore.
 *
 * Runs inside a mutable DataStore transaction, supplied by
 * `SessionStore.setWebClientId`.
 *
 * @param id web client id to store
 */
internal class WebClientIdEdit(
    private val id: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[SessionStore.Keys.webClientId] = id
    }
}
