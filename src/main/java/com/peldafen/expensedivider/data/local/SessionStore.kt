package com.peldafen.expensedivider.data.local

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.peldafen.expensedivider.data.remote.AuthResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

private val Context.dataStore by preferencesDataStore(name = "session")

/**
 * Session tokens and app settings stored in DataStore Preferences.
 */
class SessionStore(private val context: Context) {
    internal object Keys {
        val accessToken = stringPreferencesKey("access_token")
        val refreshToken = stringPreferencesKey("refresh_token")
        val accessExpiresAt = longPreferencesKey("access_expires_at") // epoch ms
        val userId = longPreferencesKey("user_id")
        // The app-wide currency code.
        val currency = stringPreferencesKey("currency")
        val currencyChosen = booleanPreferencesKey("currency_chosen")
        val paymentSetupSeen = booleanPreferencesKey("payment_setup_seen")
        val pendingInvite = stringPreferencesKey("pending_invite")
        // The backend's web OAuth client ID.
        val webClientId = stringPreferencesKey("web_client_id")
    }

    data class Session(
        val accessToken: String,
        val refreshToken: String,
        val accessExpiresAt: Long,
        val userId: Long,
    )

    /** The stored session, or null when signed out (see [SessionFlow]). */
    val session: Flow<Session?> = SessionFlow(context.dataStore.data)

    val signedIn: Flow<Boolean> = SignedInFlow(session)

    /**
     * The stored currency code, "INR" if none is stored.
     */
    val currency: Flow<String> = CurrencyFlow(context.dataStore.data)

    val currencyChosen: Flow<Boolean> = CurrencyChosenFlow(context.dataStore.data)

    val paymentSetupSeen: Flow<Boolean> = PaymentSetupSeenFlow(context.dataStore.data)

    /** An invite token stored by [setPendingInvite]. */
    val pendingInvite: Flow<String?> = PendingInviteFlow(context.dataStore.data)

    /** The backend's web OAuth client ID, once stored by [setWebClientId]. */
    val webClientId: Flow<String?> = WebClientIdFlow(context.dataStore.data)

    suspend fun currentSession(): Session? = session.first()

    /** Blocking read for callers that can't suspend. */
    fun sessionBlocking(): Session? = runBlocking { currentSession() }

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
        context.dataStore.edit(CurrencyEdit(code))
    }

    suspend fun setPaymentSetupSeen(seen: Boolean) {
        context.dataStore.edit(PaymentSetupSeenEdit(seen))
    }

    /** Stores [token], or removes the pending invite when it is null. */
    suspend fun setPendingInvite(token: String?) {
        context.dataStore.edit(PendingInviteEdit(token))
    }

    suspend fun setWebClientId(id: String) {
        context.dataStore.edit(WebClientIdEdit(id))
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
