/*
 * Shows the settings list and a confirmation dialog for deleting the account, driven by
 * SettingsViewModel. Payment methods, currency and back are handed to the caller's lambdas, while
 * sign-out and deletion go to the ViewModel. The ViewModel's busy and error flows feed the dialog.
 * Whether the dialog is open and what has been typed live in local remembered state. Opening the
 * dialog clears that text and any earlier error first, and the delete button stays disabled until
 * the exact word is typed and no deletion is running.
 */
package com.peldafen.expensedivider.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.peldafen.expensedivider.BuildConfig
import com.peldafen.expensedivider.ui.common.EdListItem
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.edViewModel

/**
 * Settings: payment methods, default currency, sign out, about and account deletion (typing DELETE).
 * After sign-out or deletion the navigation returns to Login by itself.
 */
@Composable
fun SettingsScreen(onBack: () -> Unit, onPaymentMethods: () -> Unit, onChangeCurrency: () -> Unit) {
    // The lambda receives the AppContainer that SettingsViewModel's constructor needs.
    val vm: SettingsViewModel = edViewModel { SettingsViewModel(it) }
    // busy is true while deleteAccount's request is in flight; here it only gates the confirm
    // button.
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    // Dialog visibility and the typed confirmation stay on this screen and never reach the
    // ViewModel.
    var deleting by remember { mutableStateOf(false) }
    var typed by remember { mutableStateOf("") }

    EdScreen(title = "Settings", onBack = onBack) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            EdListItem("Payment methods", "UPI or bank details for getting paid back",
                ComposableSingletons.paymentMethodsIcon, onClick = onPaymentMethods)
            EdListItem("Default currency", "Used for new groups",
                ComposableSingletons.currencyIcon, onClick = onChangeCurrency)
            EdListItem("Sign out", null, ComposableSingletons.signOutIcon, onClick = vm::signOut)
            EdListItem("About", "Expense Divider ${BuildConfig.VERSION_NAME}", ComposableSingletons.aboutIcon)
            HorizontalDivider()
            // Clearing typed and the ViewModel error before opening means a reopened dialog never
            // shows the word or the refusal from a previous attempt.
            EdListItem("Delete account", "Removes your account for good",
                ComposableSingletons.deleteAccountIcon, onClick = { typed = ""; vm.clearError(); deleting = true })
        }
    }

    // Closing by Cancel or an outside tap only hides the dialog; the error stays in the ViewModel
    // until the next open clears it.
    if (deleting) {
        AlertDialog(
            onDismissRequest = { deleting = false },
            title = ComposableSingletons.deleteAccountTitle,
            text = {
                Column {
                    Text("This can't be undone. Your balances in every group must be settled first.")
                    Spacer(Modifier.height(12.dp))
                    // The confirm button below is enabled only when this text equals "DELETE"
                    // exactly, case and spaces included, so "delete" or "DELETE " leave it
                    // disabled.
                    OutlinedTextField(
                        value = typed,
                        onValueChange = { typed = it },
                        label = ComposableSingletons.typeDeleteLabel,
                        singleLine = true,
                    )
                    // The error can span several lines: the message, then one bullet line per
                    // unsettled group.
                    error?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = vm::deleteAccount,
                    enabled = typed == "DELETE" && !busy,
                    content = ComposableSingletons.deleteForeverLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { deleting = false }, content = ComposableSingletons.cancelLabel)
            },
        )
    }
}
