/*
 * Sends a Google ID token for sign-in when invoked with an ApiService, along with the device name,
 * the literal "app" and the currency read from the repository's store.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.AuthResponse
import com.peldafen.expensedivider.data.remote.GoogleSignInRequest
import kotlinx.coroutines.flow.first
import retrofit2.Response

internal class SignInWithGoogleCall(
    private val idToken: String,
    private val deviceName: String,
    private val repository: AuthRepository,
) : suspend (ApiService) -> Response<ApiEnvelope<AuthResponse>> {
    override suspend fun invoke(service: ApiService): Response<ApiEnvelope<AuthResponse>> {
        // The request carries the currently stored currency
        val currency = repository.store.currency.first()
        // The currency is taken with first() at invoke time, so a value stored before the call is
        // the one sent.
        return service.signInWithGoogle(GoogleSignInRequest(idToken, "app", deviceName, currency))
    }
}
