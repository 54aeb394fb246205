/*
 * Runs the payment setup step: it lists the user's payment methods from PaymentMethodsViewModel,
 * lets the user open the add or edit dialog, and finishes through a bottom button. The view model
 * owns the list and the editor state. This screen only renders them and shows PaymentMethodDialog
 * whenever editing is non-null, wiring its dismiss and save to cancelEdit and save. The bottom
 * button first records the step as seen through container.auth and only then calls onDone.
 */
package com.peldafen.expensedivider.ui.onboarding

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.peldafen.expensedivider.ui.common.EdListItem
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.common.dataOrNull
import com.peldafen.expensedivider.ui.common.edViewModel
import com.peldafen.expensedivider.ui.profile.PaymentMethodDialog
import com.peldafen.expensedivider.ui.profile.PaymentMethodsViewModel
import com.peldafen.expensedivider.ui.profile.paymentMethodSummary
import com.peldafen.expensedivider.ui.profile.paymentTypeLabel
import kotlinx.coroutines.launch

/**
 * The once-only payment setup step after sign-in: add payment methods, then Continue marks the
 * step as seen and calls [onDone].
 */
@Composable
fun PaymentSetupScreen(onDone: () -> Unit) {
    val vm: PaymentMethodsViewModel = edViewModel { PaymentMethodsViewModel(it) }
    val state by vm.state.collectAsStateWithLifecycle()
    val editing by vm.editing.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val fieldErrors by vm.fieldErrors.collectAsStateWithLifecycle()
    val container = LocalContainer.current
    val scope = rememberCoroutineScope()
    // When state holds no list, methods falls back to empty, so the button reads Skip for now
    // until methods arrive.
    val methods = state.dataOrNull().orEmpty()

    EdScreen(
        title = "Get paid back",
        bottomBar = {
            Surface(tonalElevation = 2.dp) {
                // Both labels do the same thing; only the text depends on whether methods is
                // empty.
                Button(
                    onClick = {
                        scope.launch {
                            container.auth.setPaymentSetupSeen(true)
                            onDone()
                        }
                    },
                    modifier = Modifier.fillMaxWidth().padding(16.dp).height(48.dp),
                ) { Text(if (methods.isEmpty()) "Skip for now" else "Continue") }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            Text(
                "Add a UPI ID or bank details so people who owe you money know where to send it. " +
                    "Only group members who owe you can see them.",
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Each row shows the method's display name, or its type label when the name is blank,
            // and opens that method in the editor on click.
            methods.forEach { pm ->
                EdListItem(
                    pm.displayName.ifBlank { paymentTypeLabel(pm.type) },
                    paymentMethodSummary(pm),
                    onClick = { vm.startEdit(pm) },
                )
            }
            Spacer(Modifier.height(8.dp))
            // remember(vm) keeps one PaymentSetupStartAdd per view model, so the onClick value
            // stays the same across recompositions.
            OutlinedButton(
                onClick = remember(vm) { PaymentSetupStartAdd(vm) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            ) { Text("Add payment method") }
        }
    }

    // The dialog appears exactly while editing is set, with initial null when adding. cancelEdit
    // and a successful save both clear editing, which removes it.
    editing?.let {
        PaymentMethodDialog(
            initial = it.existing,
            busy = busy,
            error = error,
            fieldErrors = fieldErrors,
            onDismiss = vm::cancelEdit,
            onSave = vm::save,
        )
    }
}
