/*
 * Builds the screen that adds or edits an expense. It gets a form ViewModel for the current key,
 * turns each of the model's flows into Compose state, and passes those values to the body and
 * bottom-bar composables along with the model itself. The photo picker and the date-picker dialog
 * are local UI pieces, and their results go to the model through helper functions. The date dialog
 * is shown only while a local flag is set.
 */
package com.peldafen.expensedivider.ui.expense

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Balance
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.ParticipantDto
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.ErrorBox
import com.peldafen.expensedivider.ui.common.LoadingBox
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.common.MoneyText
import com.peldafen.expensedivider.ui.common.ParticipantAvatar
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Add a new expense, or edit an existing one when [expenseId] is set. One form backs both.
 *
 * A new expense is keyed "new-<groupId>" so it never shares a ViewModel instance with an
 * expense being edited, which is keyed by its id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddExpenseScreen(
    groupId: Long,
    expenseId: Long?,
    onBack: () -> Unit,
    onDone: () -> Unit,
) {
    // For example, expenseId 7 gives "expense-form-7", and a null expenseId with groupId 3 gives
    // "expense-form-new-3".
    val key = "expense-form-" + (expenseId ?: "new-$groupId")
    val container = LocalContainer.current
    // The factory runs only when the current ViewModelStoreOwner has no model under this key.
    // Later recompositions get the same instance back, so the arguments are read only once per
    // key.
    val model: AddExpenseViewModel = viewModel(
        key = key,
        factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because the factory ignores modelClass and always builds an
            // AddExpenseViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                AddExpenseViewModel(container, groupId, expenseId) as T
        },
    )
    // Each flow is collected only while the lifecycle is at least STARTED. The collected values
    // drive recomposition of the body and bottom bar.
    val loading by model.loading.collectAsStateWithLifecycle()
    val loadError by model.loadError.collectAsStateWithLifecycle()
    val currency by model.currency.collectAsStateWithLifecycle()
    val creators by model.people.collectAsStateWithLifecycle()
    val title by model.title.collectAsStateWithLifecycle()
    val amount by model.amount.collectAsStateWithLifecycle()
    val date by model.date.collectAsStateWithLifecycle()
    val paidBy by model.paidBy.collectAsStateWithLifecycle()
    val splitType by model.splitType.collectAsStateWithLifecycle()
    val selected by model.selected.collectAsStateWithLifecycle()
    val exact by model.exact.collectAsStateWithLifecycle()
    val percent by model.percent.collectAsStateWithLifecycle()
    val notes by model.notes.collectAsStateWithLifecycle()
    val hasReceipt by model.hasReceipt.collectAsStateWithLifecycle()
    val receiptUrl by model.receiptUrl.collectAsStateWithLifecycle()
    val saving by model.saving.collectAsStateWithLifecycle()
    val error by model.error.collectAsStateWithLifecycle()
    val fieldErrors by model.fieldErrors.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // This scope belongs to the composition, so work launched in it is cancelled when this screen
    // leaves the composition.
    val scope = rememberCoroutineScope()
    // A plain remember is used here, so this flag is kept across recompositions but not across
    // recreation of the activity.
    var datePickerVisible by remember { mutableStateOf(false) }

    // Picking a photo is optional; a cancelled pick (null uri) does nothing.
    val pickPhoto = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) {
            // The pick result arrives outside composition, so a coroutine is launched to hand it
            // to the model.
            scope.launch { uploadPickedPhoto(context, uri, model) }
        }
    }

    // The title comes from model.isEditing, not from expenseId.
    EdScreen(title = if (model.isEditing) "Edit expense" else "Add expense", onBack = onBack,
        bottomBar = {
            Surface(tonalElevation = 2.dp) {
                // The bottom bar gets the save callback, the current error and the saving flag.
                addExpenseContent(model, onDone, error, saving)
            }
        },
    ) { padding ->
        addExpenseBody(
            loading, loadError, model, title, fieldErrors, amount, currency,
            { datePickerVisible = true }, date, creators,
            paidBy, percent, splitType, selected, exact, notes, hasReceipt,
            receiptUrl, pickPhoto, saving, padding,
        )
    }

    // Dismissing, confirming and cancelling each clear the flag, and clearing it removes the
    // dialog.
    if (datePickerVisible) {
        // If the stored date does not parse and this returns null, the picker opens on the current
        // time instead. The picker state lives only while the dialog is shown, so each time it
        // opens it reads the date again.
        val initial = Dates.utcMillisFromIso(date)
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = initial ?: System.currentTimeMillis())
        DatePickerDialog(
            onDismissRequest = { datePickerVisible = false },
            confirmButton = { datePickerConfirmButton(datePickerState, model) { datePickerVisible = false } },
            dismissButton = { datePickerDismissButton { datePickerVisible = false } },
        ) { datePickerBody(datePickerState, this) }
    }
}

// Bottom content of the add-expense screen: the optional error text, and the save
// button showing either a progress indicator or its label.
@Composable
private fun addExpenseContent(
    model: AddExpenseViewModel,
    onSave: () -> Unit,
    error: String?,
    saving: Boolean,
) {
    // model.canSave reads the flows' current values, which Compose does not observe, so it is
    // recomputed whenever one of the fields it checks changes.
    val canSave by remember(model) {
        combine(
            listOf(
                model.currency, model.title, model.amount, model.paidBy, model.splitType,
                model.selected, model.exact, model.percent, model.saving,
            ),
        ) { model.canSave }
    }.collectAsStateWithLifecycle(model.canSave)
    Column(
        modifier = Modifier
            .navigationBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        
        // Clearing the error to null hides the text.
        val err = error
        if (err != null) {
            Text(
                text = err,
                modifier = Modifier.padding(bottom = 8.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        
        // The click passes onSave into model.save instead of invoking it, so when the callback
        // runs is up to save; enabled comes only from model.canSave.
        Button(
            onClick = { model.save(onSave) },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            enabled = canSave
        ) {
            // While saving, a small spinner replaces the label inside the button.
            if (saving) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp
                )
            } else {
                Text(if (model.isEditing) "Save changes" else "Add expense")
            }
        }
    }
}

/**
 * The form: title, amount, date, payer, split type with a row per person, the split summary,
 * notes and (when editing) the receipt. Every edit goes to [model]; the values shown come from
 * the caller's collected state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun addExpenseBody(
    loading: Boolean,
    loadError: String?,
    model: AddExpenseViewModel,
    title: String,
    fieldErrors: Map<String, String>,
    amount: String,
    currency: String,
    onPickDate: () -> Unit,
    date: String,
    people: List<AddExpenseViewModel.Participant>,
    paidBy: Long,
    percent: Map<String, String>,
    splitType: String,
    selected: Set<String>,
    exact: Map<String, String>,
    notes: String,
    hasReceipt: Boolean,
    receiptUrl: String?,
    pickPhoto: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    saving: Boolean,
    padding: PaddingValues,
) {
    if (loading) {
        // Loading takes priority over an error, and a load error hides the whole form, so no
        // field is editable until load finishes without error.
        LoadingBox(Modifier.padding(padding))
    } else if (loadError != null) {
        ErrorBox(msg = loadError, modifier = Modifier.padding(padding))
    } else {
        // Modifier order matters here: Scaffold insets come first, then keyboard insets so
        // focused fields stay above the IME, then scrolling, and the horizontal padding sits
        // inside the scrolled content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(8.dp))

            // === Description ===
            OutlinedTextField(
                value = title,
                onValueChange = AddExpenseTitleFunction(model),
                label = { Text("Expense name") },
                placeholder = { Text("e.g. Dinner at Olive") },
                isError = fieldErrors["title"] != null,
                supportingText = fieldErrors["title"]?.let { { Text(it) } },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )

            // The amount text goes to setAmount unparsed, and errors come back under the
            // "amount" key. The Decimal keyboard only suggests digits without restricting input.
            Spacer(Modifier.height(12.dp))

            // === Amount ===
            OutlinedTextField(
                value = amount,
                onValueChange = AddExpenseAmountFunction(model),
                label = { Text("Amount") },
                isError = fieldErrors["amount"] != null,
                supportingText = fieldErrors["amount"]?.let { { Text(it) } },
                prefix = { currencyAffix(currency) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth(),
            )

            // Tapping anywhere on the date field opens the picker; the field itself only
            // displays the model's ISO date in a formatted form.
            Spacer(Modifier.height(12.dp))

            // === Date ===
            Box(modifier = Modifier.fillMaxWidth()) {
                // Read-only with a no-op change handler, so the date changes only through the
                // dialog.
                OutlinedTextField(
                    value = Dates.formatDate(date),
                    onValueChange = {},
                    label = { Text("Date") },
                    readOnly = true,
                    trailingIcon = {
                        Icon(
                            imageVector = Icons.Filled.CalendarToday,
                            contentDescription = "Choose date",
                        )
                    },
                    supportingText = { Text("Tap to edit") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Declared after the text field, this overlay is drawn on top and receives the
                // taps the read-only text field would otherwise consume.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clickable(onClick = onPickDate),
                )
            }

            Spacer(Modifier.height(20.dp))

            // === Paid by (single-select) ===
            Text("Paid by", style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(8.dp))
            // Only participants whose key starts with "u:" can be chosen as payer, while every
            // participant still appears in the split rows below.
            PaidByPicker(
                people.filter { it.key.startsWith("u:") },
                paidBy,
                AddExpensePaidByFunction(model),
            )

            Spacer(Modifier.height(20.dp))

            // === Split options ===
            Text("Split", style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(8.dp))
            // The strings "equal", "percentage" and "exact" must match the model's split types
            // exactly, or no segment shows as selected. itemShape(index, 3) gives the first and
            // last segments their rounded outer corners.
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                SegmentedButton(
                    selected = splitType == "equal",
                    onClick = { model.setSplitType("equal") },
                    shape = SegmentedButtonDefaults.itemShape(0, 3),
                    icon = { Icon(Icons.Filled.Balance, contentDescription = null, modifier = Modifier.size(16.dp)) },
                ) { Text("Equally") }
                SegmentedButton(
                    selected = splitType == "percentage",
                    onClick = { model.setSplitType("percentage") },
                    shape = SegmentedButtonDefaults.itemShape(1, 3),
                    icon = { Icon(Icons.Filled.Percent, contentDescription = null, modifier = Modifier.size(16.dp)) },
                ) { Text("%") }
                SegmentedButton(
                    selected = splitType == "exact",
                    onClick = { model.setSplitType("exact") },
                    shape = SegmentedButtonDefaults.itemShape(2, 3),
                    icon = { Icon(Icons.Filled.AttachMoney, contentDescription = null, modifier = Modifier.size(16.dp)) },
                ) { Text("Amounts") }
            }

            Spacer(Modifier.height(8.dp))

            // Selection summary + controls
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Counts the selected keys against all people, for example "2 of 5 people".
                Text(
                    text = "${selected.size} of ${people.size} people",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                TextButton(onClick = AddExpenseSelectAllFunction(model)) { Text("Select all") }
                // Offered only in percentage mode, where it spreads 100% over the selected rows.
                if (splitType == "percentage") {
                    TextButton(onClick = AddExpenseSplitEvenlyFunction(model)) { Text("Split evenly") }
                }
            }

            // === Per-row UI (selectable) ===
            // previewShares is computed once before the loop and looked up by key, so a person
            // missing from the map gets a null preview.
            val previewShares = model.previewShares()
            people.forEach { p ->
                ParticipantSplitRow(
                    p.dto, p.key in selected, { model.toggle(p.key) }, splitType, currency,
                    previewShares[p.key], exact[p.key].orEmpty(), { model.setExact(p.key, it) },
                    percent[p.key].orEmpty(), { model.setPercent(p.key, it) },
                )
            }

            // === Split summary ===
            // The remainder is in minor units and the percentage total in basis points, where
            // 10000 is 100%.
            SplitSummary(
                splitType, currency, model.remainderMinor(), model.percentTotalBasisPoints(),
                model.totalMinor != null, selected.size,
            )

            // Notes are free text with no error display and take no part in enabling Save.
            Spacer(Modifier.height(20.dp))

            // === Notes ===
            OutlinedTextField(
                value = notes,
                onValueChange = AddExpenseNotesFunction(model),
                label = { Text("Notes (optional)") },
                minLines = 2,
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(Modifier.height(20.dp))

            // === Receipt (image only) ===
            Text("Receipt", style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(8.dp))

            // Receipts can be attached only in edit mode; in add mode only a hint is shown and
            // the picker is never offered.
            if (!model.isEditing) {
                Text(
                    "Save the expense first, then add a photo of the receipt.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // Its height is capped at 260dp, and Fit keeps the whole receipt visible.
                if (hasReceipt && receiptUrl != null) {
                    AsyncImage(
                        model = receiptUrl,
                        contentDescription = "Receipt",
                        contentScale = ContentScale.Fit,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 260.dp),
                    )
                    Spacer(Modifier.height(8.dp))
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The request limits the system picker to images, and the button is
                    // disabled during a save so a receipt change cannot overlap it.
                    OutlinedButton(
                        onClick = {
                            pickPhoto.launch(
                                PickVisualMediaRequest(
                                    ActivityResultContracts.PickVisualMedia.ImageOnly,
                                ),
                            )
                        },
                        enabled = !saving,
                    ) {
                        Icon(Icons.Outlined.AttachFile, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text(if (hasReceipt) "Replace receipt" else "Add receipt")
                    }

                    if (hasReceipt) {
                        TextButton(onClick = AddExpenseRemoveReceiptFunction(model), enabled = !saving) {
                            Text("Remove")
                        }
                    }
                }
            }

            // Extra space at the end of the scroll so the last controls are not flush against
            // the bottom bar.
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * The date dialog's OK button: sets the picked day on [model], then closes. If no day is
 * selected, it still closes and sets nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun datePickerConfirmButton(state: DatePickerState, model: AddExpenseViewModel, onClose: () -> Unit) {
    TextButton(onClick = {
        // The calendar picker's millis are UTC-midnight, so they're converted via
        // [Dates.isoFromUtcMillis] instead of being read back as local time.
        state.selectedDateMillis?.let { model.setDate(Dates.isoFromUtcMillis(it)) }
        onClose()
    }) { Text("OK") }
}

/** The date dialog's Cancel button; the model's date stays as it was. */
@Composable
private fun datePickerDismissButton(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { Text("Cancel") }
}

/**
 * Binds DatePicker to the caller's state, so the chosen date is read from pickerState rather than
 * returned. [scope] is the dialog's column.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun datePickerBody(
    pickerState: DatePickerState,
    @Suppress("UNUSED_PARAMETER") scope: ColumnScope,
) {
    DatePicker(
        state = pickerState
    )
}

/** Who paid: a dropdown of the participants. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PaidByPicker(
    people: List<AddExpenseViewModel.Participant>,
    paidBy: Long,
    onPick: (Long) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    // For example, paidBy 7 selects the participant keyed "u:7"; if no key matches, selected is
    // null and the field shows the placeholder with no avatar.
    val selected = people.firstOrNull { it.key == "u:$paidBy" }?.dto

    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // The empty onValueChange with readOnly means the text changes only when paidBy changes;
        // menuAnchor makes this field the tap target that opens the menu.
        OutlinedTextField(
            value = selected?.label ?: "Choose someone",
            onValueChange = {},
            readOnly = true,
            leadingIcon = selected?.let { { ParticipantAvatar(it, size = 28.dp) } },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            people.forEach { item ->
                DropdownMenuItem(
                    text = { Text(item.dto.label) },
                    leadingIcon = { ParticipantAvatar(item.dto, size = 28.dp) },
                    onClick = {
                        item.dto.id?.let { onPick(it) }
                        expanded = false
                    }
                )
            }
        }
    }
}

// One participant in the split section: the checkbox, avatar, name, and the
// share or exact/percent input that matches the split type.
@Composable
private fun ParticipantSplitRow(
    dto: ParticipantDto,
    checked: Boolean,
    onToggle: () -> Unit,
    splitType: String,
    currency: String,
    shareMinor: Long?,
    exactValue: String,
    onExactChange: (String) -> Unit,
    percentValue: String,
    onPercentChange: (String) -> Unit,
) {
    Column {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The new Boolean from the checkbox is dropped and only `onToggle` runs, so the caller
            // must flip its own flag, since the box always shows the `checked` parameter.
            Checkbox(checked = checked, onCheckedChange = { onToggle() })
            ParticipantAvatar(dto, size = 36.dp)
            Spacer(Modifier.width(10.dp))
            // Weight 1f gives the name column all leftover width, which pushes the share or input
            // to the row's right edge.
            Column(Modifier.weight(1f)) {
                Text(dto.label, style = MaterialTheme.typography.bodyLarge)
                // An invitee hasn't joined yet; their share waits until they do.
                if (dto.isInvitee) {
                    Text(
                        "invited — their share waits until they join",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // An unchecked row shows no amount or field, yet the caller still holds its typed
            // text, so that text returns when the box is ticked again.
            if (checked) {
                // The match uses exact strings, so a value other than "equal" or "exact",
                // including a misspelling, falls through to the percent layout.
                when (splitType) {
                    "equal" -> shareMinor?.let {
                        // A null `shareMinor` draws nothing here, so an equal row stays blank
                        // until the caller supplies a share.
                        MoneyText(Money.fromMinor(it, currency), currency)
                    }
                    "exact" -> OutlinedTextField(
                        value = exactValue, onValueChange = onExactChange,
                        singleLine = true, modifier = Modifier.width(120.dp),
                        prefix = { currencyAffix(currency) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    )
                    else -> Row(verticalAlignment = Alignment.CenterVertically) {
                        // The Decimal keyboard only suggests keys, so any text, even an empty or
                        // non-numeric string, reaches `onPercentChange` unparsed.
                        OutlinedTextField(
                            value = percentValue, onValueChange = onPercentChange,
                            singleLine = true, modifier = Modifier.width(110.dp),
                            suffix = { percentSuffixLabel() },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        )
                        // The spacer sits inside `let`, so the gap appears only when a share is
                        // shown beside the percent field.
                        shareMinor?.let {
                            Spacer(Modifier.width(8.dp))
                            MoneyText(Money.fromMinor(it, currency), currency,
                                style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows what is wrong with the split: nobody selected, an amount still left to assign or over
 * the total (exact), or percentages that don't add up to 100. Otherwise, for an equal split
 * between several people, shows a short hint.
 */
@Composable
private fun SplitSummary(
    splitType: String,
    currency: String,
    remainderMinor: Long,
    percentBasisPoints: Int,
    hasAmount: Boolean,
    selectedCount: Int,
) {
    // The first matching branch wins, so an empty selection is reported even before an amount is
    // entered, and without an amount nothing else is checked.
    val message: String? = when {
        selectedCount == 0 -> "Choose at least one person to split with."
        !hasAmount -> null
        splitType == "exact" && remainderMinor > 0L ->
            "${Money.format(Money.fromMinor(remainderMinor, currency), currency)} left to assign."
        // A negative remainder means the shares exceed the total, so it is negated before
        // formatting: -250 minor units shows as 250.
        splitType == "exact" && remainderMinor < 0L ->
            "${Money.format(Money.fromMinor(-remainderMinor, currency), currency)} over the total."
        // Basis points are hundredths of a percent, so 9,550 prints as 95.50. Each doubled percent
        // sign prints one literal percent sign.
        splitType == "percentage" && percentBasisPoints != 10_000 ->
            "The percentages add up to %.2f%% — they must add up to 100%%.".format(percentBasisPoints / 100.0)
        else -> null
    }
    when {
        message != null -> Surface(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            shape = MaterialTheme.shapes.small,
            color = MaterialTheme.colorScheme.errorContainer,
        ) {
            Text(
                message,
                modifier = Modifier.padding(10.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Reached only when no message was produced. Any other case, including an equal split for
        // one person, draws nothing.
        splitType == "equal" && hasAmount && selectedCount > 1 -> Text(
            "Split equally. Any leftover paise go to whoever paid.",
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** The amount field's prefix: the currency's symbol. */
@Composable
private fun currencyAffix(currency: String) {
    Text(Money.symbol(currency))
}

/** The percent field's suffix. */
@Composable
private fun percentSuffixLabel() {
    Text("%")
}
