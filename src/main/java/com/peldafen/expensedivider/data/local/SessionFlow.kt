package com.peldafen.expensedivider.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reactive view of the stored [SessionStore.Session], or `null` if no full
 * session is present.
 *
 * "Full" means both [SessionStore.Keys.accessToken] and
 * [SessionStore.Keys.refreshToken] are non-empty — a half-written session
 * (only refresh, or only access) collapses to `null`. Expiry is **not**
 * validated here.
 */
class SessionFlow(private val source: Flow<Preferences>) : Flow<SessionStore.Session?> {
    override suspend fun collect(collector: FlowCollector<SessionStore.Session?>) {
        source.collect { prefs ->
            val access = prefs[SessionStore.Keys.accessToken]
            val refresh = prefs[SessionStore.Keys.refreshToken]
            val session =
                if (access.isNullOrEmpty() || refresh.isNullOrEmpty()) {
                    null
                } else {
                    SessionStore.Session(
                        access,
                        refresh,
                        prefs[SessionStore.Keys.accessExpiresAt] ?: 0L,
                        prefs[SessionStore.Keys.userId] ?: 0L,
                    )
                }
            collector.emit(session)
        }
    }
}
