/*
 * Stands in for: the device that starts the app (the launcher, or a tapped invitation link). It is the host's part
 * of the README's start command and no more: it starts the server stand-in, points the app's base-URL setting at
 * it, registers the Google sign-in stand-in for the named account, launches MainActivity in Robolectric from the
 * manifest's launcher intent (or a VIEW intent for `-Dlink=`), then prints the text on the first screen and saves a
 * PNG of it where the native graphics runtime loads (`-Drobolectric.graphicsMode=NATIVE`, x86).
 * Run through the README's start command; surefire does not pick it up as a test (no Test in its name).
 */
package com.peldafen.expensedivider.stubs

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.peldafen.expensedivider.MainActivity
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceHost {
    @get:Rule
    val rule = createEmptyComposeRule()

    companion object {
        lateinit var server: StubServer

        /** Before the Application (and so AppContainer) is created. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer(System.getProperty("stub.port", "0").toInt()).start()
            System.setProperty("expensedivider.baseUrl", server.baseUrl)
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        GoogleAccountStandIn.install(app, System.getProperty("account", "alice@example.com"))
        val link = System.getProperty("link")?.takeIf { it.isNotBlank() }
        val intent = if (link != null) Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
        else app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        ActivityScenario.launch<MainActivity>(intent).use {
            rule.waitUntil(20_000) { texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).isNotEmpty() }
            rule.waitForIdle()
            val shown = texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            println("== First screen (server ${server.baseUrl}) ==")
            shown.forEach(::println)
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
                val png = File("target/first-screen.png")
                png.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("== Screenshot: ${png.absolutePath} ==")
            }
        }
        server.stop()
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) }.orEmpty() +
            node.children.flatMap(::texts)
}
