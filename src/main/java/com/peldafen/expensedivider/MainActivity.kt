/*
 * Hosts the Compose UI, provides the app container to it, and starts or stops periodic sync in
 * onStart and onStop. Invite links from the launch intent or from later intents are reduced to a
 * token held in Compose state. The UI clears that token through onDeepLinkHandled.
 */
package com.peldafen.expensedivider

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.peldafen.expensedivider.ui.ExpenseDividerAppUi
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.theme.ExpenseDividerTheme

class MainActivity : ComponentActivity() {
    /**
     * Backed by Compose state, so a token set in onNewIntent recomposes ExpenseDividerAppUi with
     * the new value.
     */
    private var deepLinkToken by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        deepLinkToken = inviteToken(intent)
        val container = (application as ExpenseDividerApp).container
        setContent {
            CompositionLocalProvider(LocalContainer provides container) {
                ExpenseDividerTheme {
                    ExpenseDividerAppUi(
                        deepLinkToken = deepLinkToken,
                        onDeepLinkHandled = { deepLinkToken = null },
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later reads of intent see this one rather than the launch
        // intent.
        setIntent(intent)
        // Only a valid token overwrites the current one; an intent that is not an invite leaves a
        // pending token as it is.
        inviteToken(intent)?.let { deepLinkToken = it }
    }

    override fun onStart() {
        super.onStart()
        (application as ExpenseDividerApp).container.syncManager.start()
    }

    override fun onStop() {
        super.onStop()
        (application as ExpenseDividerApp).container.syncManager.stop()
    }

    private fun inviteToken(intent: Intent?): String? {
        // Only ACTION_VIEW intents that carry a data URI are parsed.
        val data = intent?.takeIf { it.action == Intent.ACTION_VIEW }?.data ?: return null
        val segments = data.pathSegments ?: return null
        val rawToken = when {
            data.scheme == "expensedivider" && data.host == "invite" -> segments.lastOrNull()
            segments.size >= 3 && segments[0] == "expense-divider" && segments[1] == "invite" -> segments[2]
            segments.size >= 2 && segments[0] == "invite" -> segments[1]
            else -> null
        }
        // The token must be exactly 43 characters of letters, digits, underscore or hyphen;
        // anything else yields null.
        return rawToken?.takeIf { token -> token.matches(Regex("^[A-Za-z0-9_-]{43}$")) }
    }
}
