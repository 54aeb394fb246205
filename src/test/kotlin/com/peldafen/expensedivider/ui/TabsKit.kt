package com.peldafen.expensedivider.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import com.peldafen.expensedivider.MainActivity
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.remote.AuthResponse
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment

private var n = 0

/** [name] made unique on the one stub server of the JVM, e.g. `Trip41237`. */
fun uniq(name: String): String = "$name${System.nanoTime() % 10_000}${++n}"

val c: AppContainer get() = TestServer.container()

/** Runs repository calls of the signed-in user. */
fun <T> api(block: suspend AppContainer.() -> T): T = runBlocking { c.block() }

/** Signs in a fresh account named [name]. */
fun user(name: String): AuthResponse = TestServer.signIn(TestServer.email(name), name)

/**
 * Signs in [email] as a returning user: a username set, the currency chosen and payment setup seen, so that
 * the start goes to main. Sign in the other accounts of a test first: the last sign-in is the app's user.
 */
fun returningUser(name: String, email: String = TestServer.email(name)): AuthResponse =
    TestServer.signIn(email, name, username = email.substringBefore('@').replace('.', '_'))
        .also { api { auth.chooseCurrency("INR"); auth.setPaymentSetupSeen(true) } }

/** Launches MainActivity from the launcher, or with a VIEW intent for [link]. */
fun launch(link: String? = null): ActivityScenario<MainActivity> = ActivityScenario.launch(
    if (link == null) Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
    else Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java),
)

/** Makes [a] the signed-in user. */
fun use(a: AuthResponse) = api { sessionStore.save(a) }

/** Waits until [done]; prints the screen when it does not come. */
fun ComposeTestRule.await(what: String, done: () -> Boolean) = try {
    waitUntil(10_000, done)
} catch (e: ComposeTimeoutException) {
    println(onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
    throw AssertionError("timed out waiting for $what", e)
}

/** Waits until no node with [text] (a substring) shows. */
fun ComposeTestRule.waitGone(text: String) =
    await("no \"$text\"") { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }
