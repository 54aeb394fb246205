/*
 * Shows a dialog for adding or editing a payment method, plus helpers that name and summarise a
 * saved one. PaymentMethodDialog copies `initial` into local state, shows the fields for the
 * selected type, and checks them on every recomposition to decide whether Save is enabled. Save
 * builds a PaymentMethodRequest and hands it to `onSave`. The caller supplies `busy`, `error` and
 * `fieldErrors`, so the result of the save is reported through those inputs. Field is the shared
 * text-field wrapper behind every input.
 */
package com.peldafen.expensedivider.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.peldafen.expensedivider.data.remote.PaymentMethodDto
import com.peldafen.expensedivider.data.remote.PaymentMethodRequest

// Payment method types as (value, label) pairs; each type has its own set of fields.
internal val PAYMENT_TYPES = listOf("upi" to "UPI", "bank" to "Bank transfer", "other" to "Other")

/**
 * Looks up the label for a type value, so "bank" gives "Bank transfer"; any value not in
 * PAYMENT_TYPES, such as "cash", falls back to "Other".
 */
internal fun paymentTypeLabel(type: String): String =
    PAYMENT_TYPES.firstOrNull { it.first == type }?.second ?: "Other"

/** Short one-line summary of a payment method for its card. */
internal fun paymentMethodSummary(method: PaymentMethodDto): String = when (method.type) {
    "upi" -> method.identifier.orEmpty()
    "bank" -> listOfNotNull(
        method.identifier?.let { "A/C $it" },
        method.bankCode,
        method.bankName,
    ).joinToString(" · ")
    else -> listOfNotNull(method.identifier, method.instructions).joinToString(" · ")
}

/**
 * Add/edit a payment method. [fieldErrors] maps a field name to its message so each
 * shape-specific field can show its own message; [error] is shown for anything else.
 */
@Composable
internal fun PaymentMethodDialog(
    initial: PaymentMethodDto?,
    busy: Boolean,
    error: String?,
    fieldErrors: Map<String, String>,
    onDismiss: () -> Unit,
    onSave: (PaymentMethodRequest) -> Unit,
) {
    // These `remember` calls have no keys, so each field is seeded from `initial` only on first
    // composition. A later change to `initial` while the dialog is open does not reset them.
    // Switching type keeps whatever was typed under the other types.
    var type by remember { mutableStateOf(initial?.type ?: "upi") }
    var identifier by remember { mutableStateOf(initial?.identifier ?: "") }
    var displayName by remember { mutableStateOf(initial?.displayName ?: "") }
    var accountHolder by remember { mutableStateOf(initial?.accountHolder ?: "") }
    var bankName by remember { mutableStateOf(initial?.bankName ?: "") }
    var bankCode by remember { mutableStateOf(initial?.bankCode ?: "") }
    var instructions by remember { mutableStateOf(initial?.instructions ?: "") }

    // UPI needs a local part of 2–128 letters, digits, dots, underscores or hyphens, then "@",
    // then a letter and 1–63 more letters, digits or dots: "ab@okbank" passes, while "a@okbank"
    // and "ab@9bank" fail. Bank needs 4–34 letters, digits, spaces or hyphens plus a non-blank
    // holder. Every other type needs a name and either an identifier or instructions.
    val canSubmit = when (type) {
        "upi" -> Regex("^[A-Za-z0-9._-]{2,128}@[A-Za-z][A-Za-z0-9.]{1,63}$").matches(identifier.trim())
        "bank" -> Regex("^[A-Za-z0-9 -]{4,34}$").matches(identifier.trim()) && accountHolder.isNotBlank()
        else -> displayName.isNotBlank() && (identifier.isNotBlank() || instructions.isNotBlank())
    }

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.extraLarge, tonalElevation = 6.dp) {
            // The column scrolls so the bank form's four fields, the label field and any messages
            // stay reachable when they are taller than the dialog.
            Column(modifier = Modifier.padding(24.dp).verticalScroll(rememberScrollState())) {
                Text(if (initial == null) "Add payment method" else "Edit payment method",
                    style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(16.dp))

                SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                    // The `(value, label)` pairs are destructured from PAYMENT_TYPES.
                    // `itemShape(index, size)` rounds only the outer ends of the first and last
                    // buttons.
                    PAYMENT_TYPES.forEachIndexed { index, (value, label) ->
                        SegmentedButton(
                            selected = type == value,
                            onClick = { type = value },
                            shape = SegmentedButtonDefaults.itemShape(index, PAYMENT_TYPES.size),
                        ) { Text(label) }
                    }
                }
                Spacer(Modifier.height(16.dp))

                // Any type other than "upi" or "bank" gets the free-form fields, including a type
                // value loaded from `initial` that PAYMENT_TYPES does not list.
                when (type) {
                    "upi" -> {
                        // The UPI ID is trimmed on every keystroke, so spaces can never be entered
                        // there. The other identifier fields keep spaces until the regex check and
                        // the save.
                        Field(
                            value = identifier, onValueChange = { identifier = it.trim() },
                            label = "UPI ID", placeholder = "name@okbank",
                            error = fieldErrors["identifier"], capitalize = false,
                        )
                    }
                    "bank" -> {
                        Field(value = accountHolder, onValueChange = { accountHolder = it },
                            label = "Account holder name", error = fieldErrors["accountHolder"])
                        Field(value = identifier, onValueChange = { identifier = it },
                            label = "Account number or IBAN",
                            error = fieldErrors["identifier"], capitalize = false)
                        // The bank code is uppercased as it is typed, so "abc" is stored as "ABC"
                        // and the request carries the uppercase form.
                        Field(value = bankCode, onValueChange = { bankCode = it.uppercase() },
                            label = "IFSC / SWIFT / sort code (optional)",
                            error = fieldErrors["bankCode"], capitalize = false)
                        Field(value = bankName, onValueChange = { bankName = it },
                            label = "Bank name (optional)", error = fieldErrors["bankName"])
                    }
                    else -> {
                        Field(value = displayName, onValueChange = { displayName = it },
                            label = "Name", placeholder = "e.g. PayPal, Cash",
                            error = fieldErrors["displayName"])
                        Field(value = identifier, onValueChange = { identifier = it },
                            label = "ID or handle (optional)", error = fieldErrors["identifier"],
                            capitalize = false)
                        Field(value = instructions, onValueChange = { instructions = it },
                            label = "Instructions (optional)", error = fieldErrors["instructions"],
                            singleLine = false)
                    }
                }

                // Displayed name: optional everywhere except "other", where it's the label.
                if (type != "other") {
                    // When this field is empty, its placeholder shows the type's own label, for
                    // example "UPI" or "Bank transfer".
                    Field(value = displayName, onValueChange = { displayName = it },
                        label = "Label (optional)", placeholder = paymentTypeLabel(type),
                        error = fieldErrors["displayName"])
                }

                // `error` is the dialog-wide message. Per-field messages come from `fieldErrors`
                // under the keys identifier, accountHolder, bankCode, bankName, displayName and
                // instructions.
                if (error != null) {
                    Spacer(Modifier.height(4.dp))
                    Text(error, color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium)
                }

                Spacer(Modifier.height(8.dp))
                Text(
                    "Only people in your groups who owe you money can see this.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(16.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                ) {
                    // Cancel is disabled while a save is in progress.
                    TextButton(onClick = onDismiss, enabled = !busy) { Text("Cancel") }
                    Spacer(Modifier.width(8.dp))
                    // Save is enabled only when the current type's checks pass and no save is in
                    // progress, which prevents a second request while one is pending.
                    Button(
                        enabled = canSubmit && !busy,
                        onClick = {
                            onSave(
                                PaymentMethodRequest(
                                    type = type,
                                    displayName = displayName.trim().ifBlank { null },
                                    identifier = identifier.trim(),
                                    accountHolder = accountHolder.trim().ifBlank { null },
                                    bankName = bankName.trim().ifBlank { null },
                                    bankCode = bankCode.trim().ifBlank { null },
                                    instructions = instructions.trim().ifBlank { null },
                                )
                            )
                        },
                    ) {
                        // While busy, a small spinner replaces the "Save" text inside the same
                        // button, in the on-primary colour so it shows against the button.
                        if (busy) {
                            CircularProgressIndicator(modifier = Modifier.size(18.dp),
                                color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
                        } else {
                            Text("Save")
                        }
                    }
                }
            }
        }
    }
}

/**
 * When `error` is non-null, the field is marked as an error and the message is shown as supporting
 * text. A multi-line field starts two lines tall. `capitalize = false` turns off sentence
 * capitalisation for codes and handles, and autocorrect is always off.
 */
@Composable
private fun Field(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String? = null,
    error: String? = null,
    singleLine: Boolean = true,
    capitalize: Boolean = true,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        supportingText = error?.let { { Text(it) } },
        isError = error != null,
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 2,
        keyboardOptions = KeyboardOptions(
            capitalization = if (capitalize) KeyboardCapitalization.Sentences else KeyboardCapitalization.None,
            autoCorrectEnabled = false,
        ),
    )
}
