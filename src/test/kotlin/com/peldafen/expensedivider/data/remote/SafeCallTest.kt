/*
 * Checks how safeCall turns failures into an ApiException code: from a server error envelope, from
 * a bare HTTP status, and when no server answers. It uses a plain public client and no app
 * container.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class SafeCallTest {
    private val server = MockWebServer()
    /**
     * api.me() is used only as a call that can fail.
     */
    private val api = NetworkModule.retrofit(NetworkModule.publicClient(), server.url("/api/v1/").toString())
        .create(ApiService::class.java)

    /**
     * The cast fails with an exception if the call succeeds or fails with anything other than
     * ApiException.
     */
    private fun failure(): ApiException =
        runBlocking { safeCall(NetworkModule.json) { api.me() } }.exceptionOrNull() as ApiException

    @After
    fun stop() = server.shutdown()

    @Test
    fun errorEnvelopeGivesItsCodeMessageAndFieldErrors() {
        server.enqueue(
            MockResponse().setResponseCode(422).setBody(
                """{"ok":false,"error":{"code":"validation","message":"Check the form","fields":{"title":"Required"}}}""",
            ),
        )
        val e = failure()
        assertEquals("validation", e.code)
        assertEquals("Check the form", e.message)
        assertEquals(mapOf("title" to "Required"), e.fields)
    }

    @Test
    fun noEnvelopeGivesTheCodeOfTheHttpStatus() {
        server.enqueue(MockResponse().setResponseCode(404).setBody("<html>Not here</html>"))
        // The two queued responses feed the two failure() calls below in order: 404 then 503.
        server.enqueue(MockResponse().setResponseCode(503))
        assertEquals("not_found", failure().code)
        assertEquals("server_error", failure().code)
    }

    @Test
    fun unreachableServerIsOffline() {
        // Shutting the server down before the call makes the connection fail. @After then calls
        // shutdown a second time.
        server.shutdown()
        assertEquals("offline", failure().code)
    }
}
