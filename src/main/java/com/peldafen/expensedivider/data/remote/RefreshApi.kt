/*
 * Declares the single Retrofit call used to refresh tokens.
 */
package com.peldafen.expensedivider.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

// Swaps a refresh token for a fresh access/refresh pair. Returns the bare
// Retrofit Response so the caller can inspect the HTTP status itself.
interface RefreshApi {

    /**
     * The path resolves against the Retrofit base URL, and a non-2xx reply leaves body() null.
     */
    @POST("auth/refresh")
    suspend fun refresh(@Body body: RefreshRequest): Response<ApiEnvelope<AuthResponse>>
}
