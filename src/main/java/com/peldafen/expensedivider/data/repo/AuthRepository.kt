package com.peldafen.expensedivider.data.repo

import android.content.Context
import com.peldafen.expensedivider.BuildConfig
import com.peldafen.expensedivider.data.GoogleAuthClient
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.local.SessionStore
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.AuthResponse
import com.peldafen.expensedivider.data.remote.ConfigResponse
import com.peldafen.expensedivider.data.remote.UserDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

class AuthRepository(
    api: ApiService,
    private val json: Json,
    internal val store: SessionStore,
    private val google: GoogleAuthClient,
) : BaseRepository(api, json) {

    val signedIn: Flow<Boolean> = store.signedIn
    val currency: Flow<String> = store.currency
    val currencyChosen: Flow<Boolean> = store.currencyChosen
    val paymentSetupSeen: Flow<Boolean> = store.paymentSetupSeen
    val pendingInvite: Flow<String?> = store.pendingInvite

    suspend fun chooseCurrency(code: String) = store.setCurrency(code)
    suspend fun setPaymentSetupSeen(seen: Boolean) = store.setPaymentSetupSeen(seen)
    suspend fun setPendingInvite(token: String?) = store.setPendingInvite(token)

    /** Loads the server config, registering its currencies and storing its Web client ID. */
    suspend fun config(): Result<ConfigResponse> =
        call(ConfigCall()).onSuccess { config ->
            Money.setCurrencies(config.currencies)
            if (config.googleWebClientId.isNotBlank()) store.setWebClientId(config.googleWebClientId)
        }

    /**
     * The Web client ID: the bundled build value when present, else the stored one,
     * loading the server config first when nothing is stored yet.
     */
    private suspend fun webClientId(): String {
        val bundled = BuildConfig.GOOGLE_WEB_CLIENT_ID.takeUnless { it.isBlank() || it == "YOUR_GOOGLE_WEB_CLIENT_ID" }
        if (bundled != null) return bundled
        store.webClientId.first()?.ifBlank { null }?.let { return it }
        config()
        return store.webClientId.first().orEmpty()
    }

    /** Full Google → backend sign-in. On success the API token is persisted. */
    suspend fun signInWithGoogle(activityContext: Context, deviceName: String): Result<AuthResponse> =
        try {
            val token = google.idToken(activityContext, webClientId())
            call(SignInWithGoogleCall(token, deviceName, this)).onSuccess { store.save(it) }
        } catch (e: Throwable) {
            Result.failure(e)
        }

    suspend fun me(): Result<UserDto> = call(MeCall()).map { it.user }

    suspend fun updateMe(username: String? = null, defaultCurrency: String? = null): Result<UserDto> =
        call(UpdateMeCall(username, defaultCurrency))
            .map { it.user }
            .onSuccess { store.setCurrency(it.defaultCurrency) }

    suspend fun signOut() {
        call(SignOutCall())   // result ignored; the local session is cleared either way
        store.clearSession()
    }

    /** Deletes the account and clears the local session on success. */
    suspend fun deleteAccount(): Result<Unit> =
        call(DeleteAccountCall()).map { }.onSuccess { store.clearSession() }
}
