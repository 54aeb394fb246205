package com.peldafen.expensedivider

import android.content.Context
import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.AuthResponse
import com.peldafen.expensedivider.data.remote.NetworkModule
import com.peldafen.expensedivider.stubs.GoogleAccountStandIn
import com.peldafen.expensedivider.stubs.GoogleIdTokens
import com.peldafen.expensedivider.stubs.StubServer
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.RuntimeEnvironment

/**
 * Test support: one [StubServer] per test JVM on a free port, its base URL in `expensedivider.baseUrl`.
 * Call [start] from a `@BeforeClass` (it must run before the Application, and so AppContainer, is created).
 */
object TestServer {
    /** The running stub server. */
    val server: StubServer by lazy { StubServer().start() }

    private var n = 0

    /** Starts the server once and (again) points the base-URL property at it; returns the server. */
    fun start(): StubServer = server.also { System.setProperty("expensedivider.baseUrl", it.baseUrl) }

    /** The app's own container, built by ExpenseDividerApp for this test. */
    fun container(): AppContainer = (RuntimeEnvironment.getApplication() as ExpenseDividerApp).container

    /** A fresh address per call (the server lives as long as the JVM), e.g. `alice.3@example.com`. */
    fun email(name: String): String = "${name.lowercase()}.${++n}@example.com"

    /**
     * Registers the Google stand-in for the app's package; the account chooser then picks [email]/[name], or is
     * dismissed when [email] is null. Needed before `auth.signInWithGoogle`.
     */
    fun googleAccount(email: String?, name: String = email?.substringBefore('.')?.replaceFirstChar { it.uppercase() } ?: "",
                      app: Context = RuntimeEnvironment.getApplication()) = GoogleAccountStandIn.install(app, email, name)

    /**
     * Quick sign-in for tests that don't exercise the login screen: posts a stand-in Google ID token for
     * [email]/[name] to `auth/google` and saves the reply with the app's own SessionStore. Optionally sets [username].
     */
    fun signIn(email: String, name: String = email.substringBefore('.').replaceFirstChar { it.uppercase() },
               username: String? = null, container: AppContainer = container()): AuthResponse {
        val body = """{"idToken":"${GoogleIdTokens.mint(server.webClientId, email, name)}"}"""
        val req = Request.Builder().url("${server.baseUrl}/api/v1/auth/google")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        val text = OkHttpClient().newCall(req).execute().use { it.body!!.string() }
        val auth = NetworkModule.json.decodeFromString(ApiEnvelope.serializer(AuthResponse.serializer()), text).data!!
        runBlocking {
            container.sessionStore.save(auth)
            if (username != null) container.auth.updateMe(username = username).getOrThrow()
        }
        return auth
    }
}
