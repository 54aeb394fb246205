package com.peldafen.expensedivider.data.remote

import com.peldafen.expensedivider.data.local.SessionStore
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * On a 401, swaps the stored refresh token for a new pair through [refreshApi] (once), stores it
 * and retries the request with the new access token. A refused refresh clears the session, which
 * sends the app back to Login.
 */
class TokenAuthenticator(
    private val store: SessionStore,
    private val refreshApi: () -> RefreshApi,
) : Authenticator {
    private val lock = Any()

    override fun authenticate(route: Route?, response: Response): Request? {
        val failed = response.request.header("Authorization") ?: return null
        // Already retried once with a refreshed token: give up.
        if (response.priorResponse != null) return null
        synchronized(lock) {
            val session = store.sessionBlocking() ?: return null
            // Another request refreshed meanwhile: retry with the stored token.
            if (failed != "Bearer ${session.accessToken}") return retry(response, session.accessToken)
            val res = try {
                runBlocking { refreshApi().refresh(RefreshRequest(session.refreshToken)) }
            } catch (e: IOException) {
                return null
            }
            val auth = res.body()?.takeIf { res.isSuccessful && it.ok }?.data
            if (auth == null) {
                store.clearSessionBlocking()
                return null
            }
            store.saveRefreshedBlocking(auth)
            return retry(response, auth.accessToken)
        }
    }

    private fun retry(response: Response, token: String): Request =
        response.request.newBuilder().header("Authorization", "Bearer $token").build()
}
