package com.peldafen.expensedivider.data.local

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import com.peldafen.expensedivider.data.remote.AuthResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

private val Context.dataStore by preferencesDataStore(name = "session")

/**
 * Session tokens and app settings stored in DataStore Preferences.
 */
class SessionStore(private val context: Context) {
    private object Keys {
        val accessToken = PreferencesKeys.stringKey("access_token")
        val refreshToken = PreferencesKeys.stringKey("refresh_token")
        val accessExpiresAt = PreferencesKeys.longKey("access_expires_at") // epoch ms
        val userId = PreferencesKeys.longKey("user_id")
        // The app-wide currency code.
        val currency = PreferencesKeys.stringKey("currency")
        val currencyChosen = PreferencesKeys.booleanKey("currency_chosen")
        val paymentSetupSeen = PreferencesKeys.booleanKey("payment_setup_seen")
        val pendingInvite = PreferencesKeys.stringKey("pending_invite")
        // The backend's web OAuth client ID.
        val webClientId = PreferencesKeys.stringKey("web_client_id")
    }

    data class Session(
        val accessToken: String,
        val refreshToken: String,
        val accessExpiresAt: Long,
        val userId: Long,
    )

    val session: Flow<Session> = context.dataStore.data.map { prefs ->
        val accessToken = prefs[Keys.accessToken]
        val refreshToken = prefs[Keys.refreshToken]
        val userId = prefs[Keys.userId]
        if (accessToken == null || refreshToken == null || userId == null) {
            Session("", "", 0, 0) // not signed in
        } else {
            Session(accessToken, refreshToken, prefs[Keys.accessExpiresAt] ?: 0, userId)
        }
    }

    val signedIn: Flow<Boolean> = session.map { it.accessToken.isNotEmpty() }

    /**
     * The stored currency code, or null if none is stored.
     */
    val currency: Flow<String?> = context.dataStore.data.map { prefs -> prefs[Keys.currency] }

    val currencyChosen: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[Keys.currencyChosen] ?: false
    }

    val paymentSetupSeen: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[Keys.paymentSetupSeen] ?: false
    }

    /** An invite token stored by [setPendingInvite]. */
    val pendingInvite: Flow<String?> =
        context.dataStore.data.map { prefs -> prefs[Keys.pendingInvite] }

    /** The backend's web OAuth client ID, once stored by [setWebClientId]. */
    val webClientId: Flow<String?> =
        context.dataStore.data.map { prefs -> prefs[Keys.webClientId] }

    suspend fun currentSession(): Session = session.first()

    /** Blocking read for callers that can't suspend. */
    fun sessionBlocking(): Session = runBlocking { currentSession() }

    suspend fun save(auth: AuthResponse) {
        context.dataStore.edit { prefs ->
            prefs[Keys.accessToken] = auth.accessToken
            prefs[Keys.refreshToken] = auth.refreshToken
            prefs[Keys.accessExpiresAt] =
                System.currentTimeMillis() + auth.expiresIn * 1000L
            prefs[Keys.userId] = auth.user.id
            // Take the account's default currency and mark it as chosen.
            prefs[Keys.currency] = auth.user.defaultCurrency
            prefs[Keys.currencyChosen] = true
        }
    }

    /** Stores a refreshed token pair; returns the updated preferences. */
    fun saveRefreshedBlocking(auth: AuthResponse): Preferences = runBlocking {
        context.dataStore.edit { prefs ->
            prefs[Keys.accessToken] = auth.accessToken
            prefs[Keys.refreshToken] = auth.refreshToken
            prefs[Keys.accessExpiresAt] = System.currentTimeMillis() + auth.expiresIn * 1000L
            prefs[Keys.userId] = auth.user.id
        }
    }

    suspend fun setCurrency(code: String) {
        context.dataStore.edit { prefs ->
            prefs[Keys.currency] = code
            prefs[Keys.currencyChosen] = true
        }
    }

    suspend fun setPaymentSetupSeen(seen: Boolean) {
        context.dataStore.edit { prefs -> prefs[Keys.paymentSetupSeen] = seen }
    }

    suspend fun setPendingInvite(token: String) {
        context.dataStore.edit { prefs -> prefs[Keys.pendingInvite] = token }
    }

    suspend fun setWebClientId(id: String) {
        context.dataStore.edit { prefs -> prefs[Keys.webClientId] = id }
    }

    suspend fun clearSession() {
        context.dataStore.edit { prefs ->
            prefs.remove(Keys.accessToken)
            prefs.remove(Keys.refreshToken)
            prefs.remove(Keys.accessExpiresAt)
            prefs.remove(Keys.userId)
            // The payment setup flag is reset along with the session.
            prefs.remove(Keys.paymentSetupSeen)
            // Keys.webClientId is kept.
        }
    }

    fun clearSessionBlocking() = runBlocking { clearSession() }
}
