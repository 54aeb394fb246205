/*
 * Drives the whole app from MainActivity's start through Compose under Robolectric, against the
 * stub server. It covers first-run onboarding, a signed-in start, an invite link opened while
 * signed out, a session the server ends, a sync picking up a peer's change, and one pass through
 * group, expense and settlement. Each step waits for visible text, then cross-checks server state
 * through the app's container or a Peer. Timed work needs both clocks moved, which syncTick does.
 */
package com.peldafen.expensedivider.ui

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import com.peldafen.expensedivider.data.remote.CreateInvitationRequest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.Config
import java.time.Duration

/** The app as one, from MainActivity's start, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class AppFlowTest {
    /** v2: effects resume through a queued test dispatcher on the main thread, as in the app. */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Static so JUnit runs it once, before the first test of the class.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            TestServer.start()
        }
    }

    /**
     * A getter, so each use reads TestServer.container() again instead of a value captured when
     * the test instance is built.
     */
    private val app get() = TestServer.container()

    /** Lets 16 s pass on both clocks (the main looper's and the rule's), so foreground sync fires once. */
    private fun syncTick() {
        // Advancing only one clock would leave timed work on the other side pending.
        rule.mainClock.advanceTimeBy(16_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
    }

    /**
     * onNodeWithText fails when no node or more than one node has this text.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** A first run: the session file is empty (its DataStore outlives one test in this JVM). */
    private fun firstRun() = runBlocking {
        // Gets the store through reflection, calling the static getDataStore(Context) with a null
        // receiver and the Application as its argument. isAccessible lets the call go through even
        // if the accessor is not public.
        @Suppress("UNCHECKED_CAST")
        val store = Class.forName("com.peldafen.expensedivider.data.local.SessionStoreKt")
            .getDeclaredMethod("getDataStore", Context::class.java).apply { isAccessible = true }
            .invoke(null, RuntimeEnvironment.getApplication()) as DataStore<Preferences>
        // Removes every key, so the app starts with nothing stored. The test expects the currency
        // screen first.
        store.edit { it.clear() }
    }

    @Test
    fun firstRunGoesCurrencyLoginUsernamePaymentSetupMain() {
        // Must run before launch so the app reads the emptied store.
        firstRun()
        TestServer.googleAccount(TestServer.email("Dora"))
        launch()
        rule.waitFor("Choose your currency")
        click("Continue")
        rule.waitFor("Continue with Google")
        click("Continue with Google")
        rule.waitFor("Username")
        // The nanoTime suffix keeps names from different runs apart on the shared server. The
        // modulo caps the suffix at five digits.
        val username = "dora_${System.nanoTime() % 100000}"
        rule.onNode(hasSetTextAction()).performTextInput(username)
        click("Continue")
        rule.waitFor("Skip for now")
        click("Skip for now")
        rule.waitFor("Activity")
        rule.onNodeWithText("Profile").assertExists()
        // The server now holds the typed username.
        assertEquals(username, runBlocking { app.auth.me() }.getOrThrow().username)
        // Skipping payment setup still marks it as seen.
        assertTrue(runBlocking { app.auth.paymentSetupSeen.first() })
    }

    @Test
    fun signedInStartGoesStraightToMain() {
        returningUser("Eve")
        launch()
        rule.waitFor("Activity")
        // Counts substring matches at this moment only. Zero means neither onboarding screen is
        // showing.
        assertEquals(0, rule.onAllNodesWithTextCount("Choose your currency"))
        assertEquals(0, rule.onAllNodesWithTextCount("Continue with Google"))
    }

    @Test
    fun inviteLinkOpenedSignedOutIsKeptAndOpensAfterSignIn() {
        // Hal acts only through his own Peer client and token.
        val host = Peer(TestServer.signIn(TestServer.email("Hal")))
        val email = TestServer.email("Ivy")
        // Suffixes the group name so repeated runs against the same server do not collide.
        val group = host.call { createGroup(CreateGroupRequest("Cabin ${System.nanoTime() % 1000}")) }.group
        val url = host.call { createInvitation(group.id, CreateInvitationRequest(email)) }.url
        // Choosing a currency first lets the launch go past the currency screen, so the test waits
        // straight for the login button.
        runBlocking { app.sessionStore.clearSession(); app.auth.chooseCurrency("INR") } // signIn saved Hal's session
        TestServer.googleAccount(email)
        launch(url)
        rule.waitFor("Continue with Google")
        // The invite token is the last path segment of the link, and it is stored while the user
        // is still signed out.
        assertEquals(url.substringAfterLast('/'), runBlocking { app.auth.pendingInvite.first() })
        click("Continue with Google")
        rule.waitFor("Username")
        rule.onNode(hasSetTextAction()).performTextInput("ivy_${System.nanoTime() % 100000}")
        click("Continue")
        // After the username step, the kept invite opens the join screen for Hal's group.
        rule.waitFor("Join ${group.name}")
        click("Join ${group.name}")
        // "2 members" shows Hal and Ivy are both in the group after joining.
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
        // The plain client has no app interceptors, and the response is closed without being read.
        OkHttpClient().newCall(Request.Builder().url("${TestServer.server.baseUrl}/api/v1/auth/refresh")
            .post("""{"refreshToken":"$refresh"}""".toRequestBody("application/json".toMediaType())).build()).execute().close()
        // The app's next call gets a 401, and its refresh then uses the stale token.
        TestServer.server.expireAccessTokens()
        // Lets the foreground sync run once, which makes the request that fails.
        syncTick()
        rule.waitFor("Continue with Google")
        // Ending the session empties the stored session as well as showing the login screen.
        assertEquals(null, runBlocking { app.sessionStore.currentSession() })
    }

    @Test
    fun screenShowsNewServerDataAfterRefreshEvent() {
        // Ola's Peer is created before Ned becomes the app's user, and she acts only through her
        // own token.
        val peer = Peer(TestServer.signIn(TestServer.email("Ola")))
        returningUser("Ned")
        launch()
        rule.waitFor("New group") // Home has loaded
        val myId = runBlocking { app.sessionStore.currentSession() }!!.userId
        val name = "Ski ${System.nanoTime() % 1000}"
        // Ola adds Ned to the new group by his id, so the group belongs in his list.
        peer.call { createGroup(CreateGroupRequest(name, memberIds = listOf(myId))) }
        // The name must not show before the tick, so the test proves that the sync, not the first
        // load, brings it in.
        assertEquals(0, rule.onAllNodesWithTextCount(name))
        syncTick()
        rule.waitFor(name)
    }

    @Test
    @Config(qualifiers = "w420dp-h1600dp")
    fun onePassCreateGroupAddExpenseBalancesSettleHistory() {
        val bob = TestServer.signIn(TestServer.email("Bob"))
        returningUser("Pia")
        // A group with the "[direct]" description makes Bob one of Pia's friends before launch, so
        // he can be picked as a member below.
        runBlocking { app.groups.create(CreateGroupRequest("Bob", description = "[direct]", memberIds = listOf(bob.user.id))) }
        launch()
        rule.waitFor("Activity")
        rule.onNode(hasText("Groups") and isSelectable()).performClick()
        rule.waitFor("New group")
        // Takes the first match, since the button may be matched by its content description, its
        // text, or both.
        rule.onAllNodes(hasContentDescription("New group") or hasText("New group"))[0].performClick()
        rule.waitFor("Group name")
        rule.onNode(hasSetTextAction() and hasText("Group name")).performTextInput("Lake trip")
        rule.waitFor("Bob")
        rule.onNode(hasText("Bob") and hasClickAction()).performClick()
        click("Create group")
        rule.waitFor("2 members")
        // Searches the unmerged tree, because the label sits inside a merged clickable node.
        rule.onNode(hasText("Add expense"), useUnmergedTree = true).performClick()
        rule.waitFor("Expense name")
        rule.onNodeWithText("Expense name").performTextInput("Boat")
        rule.onNodeWithText("Amount").performTextInput("100")
        rule.onNode(hasText("Add expense") and hasClickAction()).performClick()
        // 100 split equally between Pia and Bob leaves Pia having lent 50.00.
        rule.waitFor("You lent ₹50.00")
        click("See detail")
        rule.waitFor("Bob owes you")
        click("Mark paid")
        rule.waitFor("Record payment")
        // The payment amount is filled in after the screen appears. Recording before a field shows
        // 50.00 could submit another amount.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            rule.onAllNodes(hasSetTextAction() and hasText("50.00")).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNode(hasText("Record payment") and hasClickAction()).performClick()
        rule.waitFor("Everyone is settled up")
        click("History")
        // The history row shows payer → receiver.
        rule.waitFor("Bob → Pia")
        rule.onNodeWithText("Confirmed").assertExists()
        val groupId = runBlocking { app.groups.groups() }.getOrThrow().first { it.name == "Lake trip" }.id
        // single() fails unless the group has exactly one settlement.
        val held = runBlocking { app.balances.settlements(groupId, null) }.getOrThrow().settlements.single()
        // Bob paid 50.00 and the server reports the settlement as confirmed.
        assertEquals(listOf(bob.user.id, "50.00", "confirmed"), listOf(held.paidBy.id, held.amount, held.status))
    }
}

/**
 * Counts substring matches without failing on zero or many, unlike onNodeWithText.
 */
private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
    onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().size
