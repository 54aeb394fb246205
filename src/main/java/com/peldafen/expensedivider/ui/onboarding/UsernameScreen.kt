/*
 * Renders the username step: an explanation, a text field bound to UsernameViewModel.username and
 * a Continue button that calls save with onContinue. Every edit goes through setUsername, which
 * filters the text and clears any error. The field shows that error in place of the format hint.
 * Continue is enabled only when the username passes the validity check and no save is running, and
 * it shows a spinner while busy.
 */
package com.peldafen.expensedivider.ui.onboarding

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.edViewModel

/** A new account picks its username; [onContinue] runs once it is saved. */
@Composable
fun UsernameScreen(onContinue: () -> Unit) {
    val vm: UsernameViewModel = edViewModel { UsernameViewModel(it) }
    val username by vm.username.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()

    EdScreen(title = "Choose a username") { padding ->
        Column(Modifier.fillMaxSize().padding(padding).imePadding().padding(24.dp)) {
            Text(
                "Friends can find you and add you to groups by your username.",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(24.dp))
            // The field shows the filtered value from the view model, not the raw keystrokes, so
            // characters dropped by cleanUsername never appear; the @ prefix is display only and
            // is not part of username.
            OutlinedTextField(
                value = username,
                onValueChange = vm::setUsername,
                label = { Text("Username") },
                prefix = { Text("@") },
                supportingText = { Text(error ?: "3–30 letters, numbers, dots or underscores, starting with a letter.") },
                isError = error != null,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(24.dp))
            // usernameValid is a plain getter, not a flow. It is re-read whenever this screen
            // recomposes, which a change to username causes.
            Button(
                onClick = { vm.save(onContinue) },
                enabled = vm.usernameValid && !busy,
                modifier = Modifier.fillMaxWidth().height(48.dp),
            ) {
                if (busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Text("Continue")
            }
        }
    }
}
