/*
 * Draws the sign-in screen: the app title and tagline, a Google sign-in button, any error message
 * and a link showing the current currency. Sign-in is handed to LoginViewModel.signIn together
 * with the Android context and onAuthenticated. While busy is true, the button is disabled and
 * shows a spinner. The currency link only calls onChangeLanguage; it does not change the currency
 * itself.
 */
package com.peldafen.expensedivider.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.ui.common.edViewModel

/**
 * Sign in with Google. [onAuthenticated] gets whether the account still needs a username;
 * [onChangeLanguage] opens the currency picker.
 */
@Composable
fun LoginScreen(onAuthenticated: (Boolean) -> Unit, onChangeLanguage: () -> Unit) {
    val vm: LoginViewModel = edViewModel { LoginViewModel(it) }
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val currency by vm.currency.collectAsStateWithLifecycle()
    // A composition local can only be read during composition, not inside the click lambda, so the
    // context is captured here and then passed to signIn.
    val context = LocalContext.current

    Scaffold { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("💸", fontSize = 56.sp)
            Spacer(Modifier.height(16.dp))
            Text("Expense Divider", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(
                "Split bills with friends and groups, and settle up easily.",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(32.dp))
            Button(
                onClick = { vm.signIn(context, onAuthenticated) },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth().height(52.dp),
            ) {
                // The spinner replaces the label while busy, and the fixed 52dp height keeps the
                // button the same size.
                if (busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Text("Continue with Google")
            }
            // The spacer is inside the let, so the 12dp gap appears only together with an error.
            error?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(16.dp))
            TextButton(onClick = onChangeLanguage) {
                // Shows the currency code next to whatever Money.symbol returns for it.
                Text("Currency: $currency (${Money.symbol(currency)}) · Change")
            }
        }
    }
}
