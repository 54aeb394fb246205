/*
 * Stands in for: the device's Google credential provider (Google Play services' "Sign in with Google" account
 * chooser), which androidx.credentials' CredentialManager asks for a Google ID-token credential. The host side (the
 * tests) registers it the way androidx.credentials finds a provider on a device without the framework credential
 * service: a service entry in the app's package info whose metadata `androidx.credentials.CREDENTIAL_PROVIDER_KEY`
 * names the provider class. The app's own GoogleAuthClient then runs unchanged.
 */
package com.peldafen.expensedivider.stubs

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import java.util.concurrent.Executor

/**
 * The credential provider: answers a Google ID-token request with a token (audience = the request's server client
 * id) for the account [GoogleAccountStandIn.account], or with a cancellation when no account is chosen.
 */
class GoogleAccountStandIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?,
                                 executor: Executor, callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>) {
        val clientId = request.credentialOptions.firstNotNullOfOrNull {
            when (it) { is GetSignInWithGoogleOption -> it.serverClientId; is GetGoogleIdOption -> it.serverClientId; else -> null }
        }
        val chosen = account
        executor.execute {
            when {
                clientId == null -> callback.onError(NoCredentialException("No Google sign-in option in the request."))
                chosen == null -> callback.onError(GetCredentialCancellationException("The account chooser was dismissed."))
                else -> callback.onResult(GetCredentialResponse(GoogleIdTokenCredential.Builder().setId(chosen.first)
                    .setDisplayName(chosen.second).setIdToken(GoogleIdTokens.mint(clientId, chosen.first, chosen.second)).build()))
            }
        }
    }

    override fun onCreateCredential(context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?,
                                    executor: Executor, callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Not offered by the Google stand-in.")) }
    }

    override fun onClearCredential(request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?,
                                   executor: Executor, callback: CredentialManagerCallback<Void?, ClearCredentialException>) {
        executor.execute { callback.onResult(null) }
    }

    companion object {
        /** The account (email, name) the chooser picks; null = the user dismisses the chooser. */
        @Volatile var account: Pair<String, String>? = null

        /**
         * Registers the provider for [app]'s package under Robolectric and picks the account [email]/[name]
         * (null email: the chooser will be dismissed). Call in each test before signing in.
         */
        fun install(app: Context, email: String?, name: String = email?.substringBefore('@') ?: "") {
            account = email?.let { it to name }
            // No framework credential service on this "device": androidx.credentials falls back to the manifest path.
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = app.packageName
                this.name = "$packageName.GoogleCredentialProviderMetadataHolder"
                applicationInfo = app.applicationInfo
                exported = false
                metaData = Bundle().apply {
                    putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleAccountStandIn::class.java.name)
                }
            })
        }
    }
}
