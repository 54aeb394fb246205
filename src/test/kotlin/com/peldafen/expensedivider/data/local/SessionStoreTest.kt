/*
 * Runs against the app's own container under Robolectric, with one MockWebServer for the whole
 * class. startServer points the base URL at that server before the Application is created. The
 * tests cover the pending invite token and what sign-out clears and keeps.
 */
package com.peldafen.expensedivider.data.local

import com.peldafen.expensedivider.data.app
import com.peldafen.expensedivider.data.auth
import com.peldafen.expensedivider.data.ok
import com.peldafen.expensedivider.data.startServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    companion object {
        lateinit var server: MockWebServer

        @BeforeClass @JvmStatic
        fun start() { server = startServer() }

        @AfterClass @JvmStatic
        fun stop() = server.shutdown()
    }

    @Test
    fun pendingInviteIsSetThenClearedWithNull() = runBlocking {
        val auth = app().container.auth
        auth.setPendingInvite("tok-1")
        assertEquals("tok-1", auth.pendingInvite.first())
        auth.setPendingInvite(null)
        assertNull(auth.pendingInvite.first())
    }

    @Test
    fun signingOutKeepsTheWebClientId() = runBlocking {
        val c = app().container
        // Responses are served in enqueue order, so the config reply must be queued before
        // config() runs.
        server.enqueue(ok("""{"googleWebClientId":"web-1"}"""))
        // getOrThrow makes a failed config fetch fail the test here, before sign-out is tested.
        c.auth.config().getOrThrow()
        c.sessionStore.save(auth("a1", "r1"))
        server.enqueue(ok("""{"signedOut":true}"""))

        c.auth.signOut()
        // The first recorded request is the config fetch. The second is sign-out, which must carry
        // the saved access token.
        assertEquals("/expense-divider/api/v1/config", server.takeRequest().path)
        assertEquals("Bearer a1", server.takeRequest().getHeader("Authorization"))
        assertNull(c.sessionStore.currentSession())
        // Sign-out removes the session but leaves the web client id stored by the config call.
        assertEquals("web-1", c.sessionStore.webClientId.first())
    }
}
