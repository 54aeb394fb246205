package com.peldafen.expensedivider.ui

import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.performTextReplacement
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.theme.ExpenseDividerTheme
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Shows [content] as the app does: the app's own container and theme. */
fun ComposeContentTestRule.showInApp(content: @Composable () -> Unit) = setContent {
    CompositionLocalProvider(LocalContainer provides TestServer.container()) { ExpenseDividerTheme(content) }
}

/** Waits until [done] holds, running the main looper's posted work (view-model coroutines) meanwhile. */
fun ComposeContentTestRule.awaitTrue(done: () -> Boolean) = waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

/** Types [value] into the text field labelled [label]. */
fun ComposeContentTestRule.typeInto(label: String, value: String): SemanticsNodeInteraction =
    onNode(hasSetTextAction() and hasText(label)).apply { performTextReplacement(value) }

/** Runs [block] on the app's container (repository calls only; no main-looper work). */
fun <T> app(block: suspend AppContainer.() -> T): T = runBlocking { TestServer.container().block() }
