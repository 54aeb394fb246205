package com.peldafen.expensedivider.data.remote

import com.peldafen.expensedivider.data.local.SessionStore
import okhttp3.Interceptor
import okhttp3.Response

/** Adds `Authorization: Bearer <accessToken>` to every request while a session is stored. */
class AuthInterceptor(private val store: SessionStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = store.sessionBlocking()?.accessToken
        val request = chain.request()
        if (token.isNullOrEmpty()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}
