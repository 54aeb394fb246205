package com.peldafen.expensedivider.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Persists the user's home **currency** and marks the currency as chosen.
 *
 * Runs inside a mutable DataStore transaction, supplied by
 * `SessionStore.setCurrency`.
 *
 * @param code currency code to store
 */
internal class CurrencyEdit(
    private val code: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[SessionStore.Keys.currency] = code
        preferences[SessionStore.Keys.currencyChosen] = true
    }
}
