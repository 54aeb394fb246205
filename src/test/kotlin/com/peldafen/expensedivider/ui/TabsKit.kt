package com.peldafen.expensedivider.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.remote.AuthResponse
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.theme.ExpenseDividerTheme
import kotlinx.coroutines.runBlocking

private var n = 0

/** [name] made unique on the one stub server of the JVM, e.g. `Trip41237`. */
fun uniq(name: String): String = "$name${System.nanoTime() % 10_000}${++n}"

val c: AppContainer get() = TestServer.container()

/** Runs repository calls of the signed-in user. */
fun <T> api(block: suspend AppContainer.() -> T): T = runBlocking { c.block() }

/** Signs in a fresh account named [name]. */
fun user(name: String): AuthResponse = TestServer.signIn(TestServer.email(name), name)

/** Makes [a] the signed-in user. */
fun use(a: AuthResponse) = api { sessionStore.save(a) }

/**
 * Shows [screen] in a NavHost under the app's container and theme; the other [routes] are placeholders
 * that print `at <route> <arg>=<value>…`.
 */
fun ComposeContentTestRule.show(vararg routes: String, screen: @Composable (NavHostController) -> Unit) = setContent {
    CompositionLocalProvider(LocalContainer provides c) {
        ExpenseDividerTheme {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "screen") {
                composable("screen") { screen(nav) }
                routes.forEach { r ->
                    val args = Regex("\\{(\\w+)\\}").findAll(r).map { it.groupValues[1] }.sorted().toList()
                    composable(r) { e -> Text("at $r " + args.joinToString(" ") { "$it=${e.arguments?.getString(it)}" }) }
                }
            }
        }
    }
}

/** Waits until [done]; prints the screen when it does not come. */
fun ComposeContentTestRule.await(what: String, done: () -> Boolean) = try {
    waitUntil(10_000, done)
} catch (e: ComposeTimeoutException) {
    println(onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
    throw AssertionError("timed out waiting for $what", e)
}

/** Waits until no node with [text] (a substring) shows. */
fun ComposeContentTestRule.waitGone(text: String) =
    await("no \"$text\"") { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }
