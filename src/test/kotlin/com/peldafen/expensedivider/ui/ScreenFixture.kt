package com.peldafen.expensedivider.ui

import android.os.Looper
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.AuthResponse
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import com.peldafen.expensedivider.data.remote.ExpenseRequest
import com.peldafen.expensedivider.data.remote.NetworkModule
import com.peldafen.expensedivider.data.remote.ParticipantInput
import com.peldafen.expensedivider.data.remote.SettlementRequest
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

/** A user other than the app's, calling the stub server with their own token. */
class Peer(auth: AuthResponse) {
    val id = auth.user.id
    val api: ApiService = NetworkModule.retrofit(
        OkHttpClient.Builder().addInterceptor {
            it.proceed(it.request().newBuilder().header("Authorization", "Bearer ${auth.accessToken}").build())
        }.build(),
        NetworkModule.apiBaseUrl(TestServer.server.baseUrl),
    ).create(ApiService::class.java)

    fun <T> call(block: suspend ApiService.() -> Response<ApiEnvelope<T>>): T = runBlocking { api.block().body()!!.data!! }
}

/** Ann signed in to the app, Bob and Cat on the server, and the group "Trip" of the three. */
class Trio {
    val app: AppContainer = TestServer.container()
    val bob = Peer(TestServer.signIn(TestServer.email("Bob")))
    val cat = Peer(TestServer.signIn(TestServer.email("Cat")))
    val ann = Peer(TestServer.signIn(TestServer.email("Ann")))
    val groupId = ann.call { createGroup(CreateGroupRequest("Trip", memberIds = listOf(bob.id, cat.id))) }.group.id

    /** An equal expense of [amount] paid by [payer] among the three; returns its id. */
    fun expense(payer: Peer, amount: String, title: String = "Dinner"): Long = payer.call {
        createExpense(groupId, ExpenseRequest(title, amount, Dates.todayIso(), payer.id, "equal",
            listOf(ann, bob, cat).map { ParticipantInput(userId = it.id) }))
    }.expense.id

    fun settle(by: Peer, to: Peer, amount: String) =
        by.call { createSettlement(groupId, SettlementRequest(by.id, to.id, amount, Dates.todayIso())) }.settlement

    fun settlements() = ann.call { settlements(groupId, null, 100) }.settlements
}

/** Waits (running the main looper) until [text] shows; prints the screen when it does not come. */
fun ComposeTestRule.waitFor(text: String) = try {
    waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
} catch (e: ComposeTimeoutException) {
    println(onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
    throw AssertionError("timed out waiting for \"$text\"", e)
}

/** Waits for [cond], running the main looper between checks (a plain flag does not). */
fun ComposeContentTestRule.until(cond: () -> Boolean) = waitUntil(10_000) { waitForIdle(); cond() }

/** The button labelled [label], inside a dialog when [inDialog]. */
fun ComposeContentTestRule.button(label: String, inDialog: Boolean = false): SemanticsNodeInteraction {
    val m: SemanticsMatcher = hasText(label, substring = true) and hasClickAction()
    return onNode(if (inDialog) m and hasAnyAncestor(isDialog()) else m)
}
