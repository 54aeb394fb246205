package com.peldafen.expensedivider.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The user's home currency code.
 *
 * Defaults to `"INR"` when nothing has been stored under
 * [SessionStore.Keys.currency].
 */
class CurrencyFlow(private val source: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect { prefs -> collector.emit(prefs[SessionStore.Keys.currency] ?: "INR") }
    }
}
