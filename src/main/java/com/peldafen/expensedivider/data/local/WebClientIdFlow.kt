package com.peldafen.expensedivider.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps stored preferences to the stored web client id, if any. */
class WebClientIdFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { collector.emit(it[SessionStore.Keys.webClientId]) }
    }
}
