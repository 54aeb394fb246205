package com.peldafen.expensedivider.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** `true` when a session is present. Mirrors [SessionFlow] non-null. */
class SignedInFlow(private val source: Flow<SessionStore.Session?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { s -> collector.emit(s != null) }
    }
}
