/*
 * Exercises the refresh-on-401 path through the app's container against a local server started
 * once for the class. The first test queues a 401, new tokens and then the user, and checks all
 * three requests in order. The second test has the refresh refused and checks that the session is
 * cleared and nothing further is sent. Each test's queue must match exactly the number of requests
 * the code makes.
 */
package com.peldafen.expensedivider.data.remote

import com.peldafen.expensedivider.data.app
import com.peldafen.expensedivider.data.auth
import com.peldafen.expensedivider.data.authJson
import com.peldafen.expensedivider.data.ok
import com.peldafen.expensedivider.data.startServer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Through the app's own AppContainer (created by ExpenseDividerApp) against a local server. */
@RunWith(RobolectricTestRunner::class)
class TokenAuthenticatorTest {
    companion object {
        /**
         * Shared by both tests, so an unconsumed response would be served to the next test.
         */
        lateinit var server: MockWebServer

        @BeforeClass @JvmStatic
        fun start() { server = startServer() }

        @AfterClass @JvmStatic
        fun stop() = server.shutdown()
    }

    @Test
    fun expiredAccessTokenIsRefreshedOnceAndTheRequestRetried() = runBlocking {
        val c = app().container
        // The receipt URL is built from the same base URL, ending in expenses/5/receipt.
        assertEquals(server.url("/expense-divider/api/v1/expenses/5/receipt").toString(), c.receiptUrl(5))
        // The stale tokens "old" and "r1" make the first request carry "Bearer old".
        c.sessionStore.save(auth("old", "r1"))
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(ok(authJson("new", "r2")))
        server.enqueue(ok("""{"user":{"id":7,"name":"Asha"}}"""))

        assertEquals("Asha", c.auth.me().getOrThrow().name)
        assertEquals("Bearer old", server.takeRequest().getHeader("Authorization"))
        // The refresh call sends the stored refresh token in a JSON body and has no Authorization
        // header.
        val refresh = server.takeRequest()
        assertEquals("/expense-divider/api/v1/auth/refresh", refresh.path)
        assertEquals("""{"refreshToken":"r1"}""", refresh.body.readUtf8())
        assertNull(refresh.getHeader("Authorization"))
        assertEquals("Bearer new", server.takeRequest().getHeader("Authorization"))
        // The rotated refresh token replaces the old one in the stored session.
        assertEquals("r2", c.sessionStore.currentSession()?.refreshToken)
    }

    @Test
    fun refusedRefreshClearsTheSession() = runBlocking {
        val c = app().container
        c.sessionStore.save(auth("old", "r1"))
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(
            MockResponse().setResponseCode(401)
                .setBody("""{"ok":false,"error":{"code":"invalid_refresh_token","message":"Expired"}}"""),
        )

        // Even though the refresh envelope says invalid_refresh_token, the caller sees
        // "unauthorized".
        val e = c.auth.me().exceptionOrNull() as ApiException
        assertEquals("unauthorized", e.code)
        assertFalse(c.auth.signedIn.first())
        // Discards the original request, which was already covered by the first test.
        server.takeRequest()
        assertEquals("/expense-divider/api/v1/auth/refresh", server.takeRequest().path)
        // A 200 ms poll returning null shows the request is not retried after the refused refresh.
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS))
    }
}
