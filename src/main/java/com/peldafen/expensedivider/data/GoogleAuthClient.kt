package com.peldafen.expensedivider.data

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.peldafen.expensedivider.data.remote.ApiException

/** Gets a Google ID token through the Credential Manager's "Sign in with Google" flow. */
class GoogleAuthClient {
    /**
     * Shows the Google account picker from [context] (an Activity) and returns the ID token whose
     * audience is [webClientId]. A user cancel throws [ApiException] with code "cancelled"; any
     * other failure throws as is.
     */
    suspend fun idToken(context: Context, webClientId: String): String {
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(GetSignInWithGoogleOption.Builder(webClientId).build())
            .build()
        val credential = try {
            CredentialManager.create(context).getCredential(context, request).credential
        } catch (e: GetCredentialCancellationException) {
            throw ApiException("cancelled", "Sign-in was cancelled.")
        }
        check(credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            "Unexpected credential type ${credential.type}"
        }
        return GoogleIdTokenCredential.createFrom(credential.data).idToken
    }
}
