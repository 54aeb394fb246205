package com.peldafen.expensedivider.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.peldafen.expensedivider.MainActivity
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import com.peldafen.expensedivider.data.remote.CreateInvitationRequest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app as one, from MainActivity's start, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class AppFlowTest {
    /** Effects resume on the main thread, as in the app (the rule's default dispatcher is unconfined). */
    @get:Rule
    val rule = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            TestServer.start()
        }
    }

    private val app get() = TestServer.container()

    private fun launch(link: String? = null): ActivityScenario<MainActivity> = ActivityScenario.launch(
        if (link == null) Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        else Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java),
    )

    /** Signed in with a username, currency chosen and payment setup seen: the start goes to main. */
    private fun returningUser(name: String): String {
        val email = TestServer.email(name)
        TestServer.signIn(email, username = email.substringBefore('@').replace('.', '_'))
        runBlocking { app.auth.chooseCurrency("INR"); app.auth.setPaymentSetupSeen(true) }
        return email
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    @Test
    fun firstRunGoesCurrencyLoginUsernamePaymentSetupMain() {
        TestServer.googleAccount(TestServer.email("Dora"))
        launch()
        rule.waitFor("Choose your currency")
        click("Continue")
        rule.waitFor("Continue with Google")
        click("Continue with Google")
        rule.waitFor("Username")
        val username = "dora_${System.nanoTime() % 100000}"
        rule.onNode(hasSetTextAction()).performTextInput(username)
        click("Continue")
        rule.waitFor("Skip for now")
        click("Skip for now")
        rule.waitFor("Activity")
        rule.onNodeWithText("Profile").assertExists()
        assertEquals(username, runBlocking { app.auth.me() }.getOrThrow().username)
        assertTrue(runBlocking { app.auth.paymentSetupSeen.first() })
    }

    @Test
    fun signedInStartGoesStraightToMain() {
        returningUser("Eve")
        launch()
        rule.waitFor("Activity")
        assertEquals(0, rule.onAllNodesWithTextCount("Choose your currency"))
        assertEquals(0, rule.onAllNodesWithTextCount("Continue with Google"))
    }

    @Test
    fun inviteLinkOpenedSignedOutIsKeptAndOpensAfterSignIn() {
        val host = Peer(TestServer.signIn(TestServer.email("Hal")))
        val email = TestServer.email("Ivy")
        val group = host.call { createGroup(CreateGroupRequest("Cabin ${System.nanoTime() % 1000}")) }.group
        val url = host.call { createInvitation(group.id, CreateInvitationRequest(email)) }.url
        runBlocking { app.sessionStore.clearSession(); app.auth.chooseCurrency("INR") } // signIn saved Hal's session
        TestServer.googleAccount(email)
        launch(url)
        rule.waitFor("Continue with Google")
        assertEquals(url.substringAfterLast('/'), runBlocking { app.auth.pendingInvite.first() })
        click("Continue with Google")
        rule.waitFor("Username")
        rule.onNode(hasSetTextAction()).performTextInput("ivy_${System.nanoTime() % 100000}")
        click("Continue")
        rule.waitFor("Join ${group.name}")
        click("Join ${group.name}")
        rule.waitFor("2 members")
        assertTrue(runBlocking { app.groups.groups() }.getOrThrow().any { it.id == group.id })
    }

    @Test
    fun sessionTheServerEndsReturnsToLogin() {
        returningUser("Max")
        launch()
        rule.waitFor("Activity")
        // Another device rotates the refresh token; the app's access token then expires.
        val refresh = runBlocking { app.sessionStore.currentSession() }!!.refreshToken
        OkHttpClient().newCall(Request.Builder().url("${TestServer.server.baseUrl}/api/v1/auth/refresh")
            .post("""{"refreshToken":"$refresh"}""".toRequestBody("application/json".toMediaType())).build()).execute().close()
        TestServer.server.expireAccessTokens()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        rule.waitFor("Continue with Google")
        assertEquals(null, runBlocking { app.sessionStore.currentSession() })
    }

    @Test
    fun screenShowsNewServerDataAfterRefreshEvent() {
        val peer = Peer(TestServer.signIn(TestServer.email("Ola")))
        returningUser("Ned")
        launch()
        rule.waitFor("Activity")
        val myId = runBlocking { app.sessionStore.currentSession() }!!.userId
        val name = "Ski ${System.nanoTime() % 1000}"
        peer.call { createGroup(CreateGroupRequest(name, memberIds = listOf(myId))) }
        assertEquals(0, rule.onAllNodesWithTextCount(name))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        rule.waitFor(name)
    }
}

private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
    onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().size
