package com.peldafen.expensedivider.data.remote

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.peldafen.expensedivider.data.local.SessionStore
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * Builds the Retrofit + OkHttp stack. Two clients: a plain one, and an authenticated one
 * wired to [AuthInterceptor] + [TokenAuthenticator]. Both use the same timeouts, and
 * [retrofit] adds the kotlinx.serialization converter.
 */
object NetworkModule {

    /** Path appended to every base URL. */
    private const val API_PATH = "/api/v1/"

    /**
     * Lenient JSON config: ignore fields the server adds that we don't model yet,
     * and treat absent nullable fields as null.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
    }

    /** Strips trailing slashes from [baseUrl] and appends the API path. */
    fun apiBaseUrl(baseUrl: String = "https://api.example/expense-divider"): String {
        return baseUrl.trimEnd('/') + API_PATH
    }

    private fun logging(): Interceptor = HttpLoggingInterceptor().apply {
        // Logging is switched off.
        level = HttpLoggingInterceptor.Level.NONE
    }

    private fun baseClient(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .addInterceptor(logging())

    /** Client with no auth. */
    fun publicClient(): OkHttpClient = baseClient().build()

    /**
     * Authenticated client. [refreshApi] is handed to [TokenAuthenticator] as a provider.
     */
    fun authedClient(
        store: SessionStore,
        refreshApi: () -> RefreshApi,
    ): OkHttpClient = baseClient()
        .addInterceptor(AuthInterceptor(store))
        .authenticator(TokenAuthenticator(store, refreshApi))
        .build()

    fun retrofit(client: OkHttpClient, baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
}
