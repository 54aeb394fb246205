package com.peldafen.expensedivider.data

import androidx.test.core.app.ApplicationProvider
import com.peldafen.expensedivider.ExpenseDividerApp
import com.peldafen.expensedivider.data.remote.AuthResponse
import com.peldafen.expensedivider.data.remote.NetworkModule
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

/** A success envelope around [data]. */
internal fun ok(data: String) = MockResponse().setBody("""{"ok":true,"data":$data}""")

internal fun auth(access: String, refresh: String): AuthResponse =
    NetworkModule.json.decodeFromString(authJson(access, refresh))

internal fun authJson(access: String, refresh: String) =
    """{"accessToken":"$access","refreshToken":"$refresh","user":{"id":7}}"""

/** Starts a local server and points the app's base URL setting at it (before the Application starts). */
internal fun startServer(): MockWebServer = MockWebServer().also {
    it.start()
    System.setProperty("expensedivider.baseUrl", it.url("/expense-divider").toString())
}

internal fun app(): ExpenseDividerApp = ApplicationProvider.getApplicationContext()
