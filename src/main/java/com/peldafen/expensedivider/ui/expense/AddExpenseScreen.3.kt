/*
 * Renders the add-or-edit expense form as a Compose screen backed by AddExpenseViewModel, which
 * owns all form state, validation and saving. Each field reads a state flow from the model through
 * collectAsState and sends edits back through the model's handlers, so the UI itself holds only
 * the date-dialog flag. Loading is started by a LaunchedEffect keyed on the group and expense ids.
 * The Scaffold body shows a loading box, then an error box, and otherwise the scrollable form. The
 * date picker dialog is composed outside the Scaffold and is driven by that local flag.
 */
package com.peldafen.expensedivider.ui.expense

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Balance
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material3.AssistChip
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.ui.common.ErrorBox
import com.peldafen.expensedivider.ui.common.LoadingBox

/**
 * The opt-in covers the experimental Material 3 APIs used here (TopAppBar, DatePicker, segmented
 * buttons). groupId and expenseId go only to model.load, onDone is passed to model.save, and
 * onBack is wired only to the top bar's back icon.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddExpenseScreen(
    groupId: String,
    onBack: () -> Unit,
    onDone: () -> Unit,
    expenseId: String? = null,
    model: AddExpenseViewModel = viewModel(),
) {
    // Captured during composition because the picker callback runs later, outside composition;
    // attachReceiptFromUri receives this context to read the picked image.
    val ctx = LocalContext.current
    // Each collectAsState subscribes to a model flow, and any emission recomposes the parts of the
    // screen that read it.
    val participants by model.participants.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    val isSaving by model.isSaving.collectAsState()
    val error by model.error.collectAsState()
    val currency by model.currency.collectAsState()
    val dateIso by model.dateIso.collectAsState()

    // The effect runs on first composition and again whenever groupId or expenseId changes, never
    // on a plain recomposition.
    LaunchedEffect(groupId, expenseId) { model.load(groupId, expenseId) }

    // === Receipt picker (image-only) ===
    val canAttachReceipt by model.canAttachReceipt.collectAsState()
    // Used only in edit mode, and only together with canAttachReceipt, to decide whether to show
    // the image.
    val receiptUrl by model.receiptUrl.collectAsState()
    // The launcher must be registered on every composition, not only when the button is tapped; a
    // null uri means the user closed the picker, and that case is ignored.
    val pickReceiptLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri: Uri? ->
        if (uri != null) model.attachReceiptFromUri(ctx, uri)
    }

    val title by model.title.collectAsState()
    val amountText by model.amountText.collectAsState()
    // Worked out again whenever the amount text or the currency changes, so the bottom bar follows
    // each edit; null means the amount text could not be turned into minor units, and that keeps
    // Save disabled.
    val amountMinor: Long? = remember(amountText, currency) { model.totalMinor }
    val paidBy by model.paidBy.collectAsState()
    val splitMethod by model.splitMethod.collectAsState()
    val selectedKeys by model.selectedKeys.collectAsState()
    val shareInputs by model.shareInputs.collectAsState()
    val shareErrors by model.shareErrors.collectAsState()
    val notes by model.notes.collectAsState()
    val fieldErrors by model.fieldErrors.collectAsState()

    // Kept in remember rather than the model, so an open dialog is UI-only state that both the
    // date field and the chips toggle.
    var showDatePicker by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (model.isEditing) "Edit Expense" else "Add Expense") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
        bottomBar = {
            BottomAppBar(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            ) {
                // Enabled only when no save is running, the trimmed title is non-empty and the
                // amount parsed. For example a title of "  " or an amount that gives a null
                // totalMinor keeps the button disabled.
                Button(
                    onClick = { model.save(onDone) },
                    enabled = !isSaving && title.trim().isNotEmpty() && amountMinor != null,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The spinner replaces the icon and label while saving, and the disabled state
                    // blocks a second tap.
                    if (isSaving) {
                        CircularProgressIndicator()
                    } else {
                        Icon(imageVector = Icons.Outlined.Save, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text("Save")
                    }
                }
            }
        },
    ) { padding ->
        if (isLoading) {
            // Loading takes priority over an error, and an error hides the whole form, so no field
            // is editable until load finishes without error.
            LoadingBox(Modifier.padding(padding))
        } else if (error != null) {
            // The !! relies on the null check just above, because a delegated state property
            // cannot be smart-cast.
            ErrorBox(msg = error!!, modifier = Modifier.padding(padding))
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
                    onValueChange = model::onTitleChange,
                    label = { Text("Expense name") },
                    placeholder = { Text("e.g. Dinner at Olive") },
                    isError = fieldErrors["title"] != null,
                    supportingText = fieldErrors["title"]?.let { { Text(it) } },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                // The amount text goes to onAmountChange unparsed, and errors come back under the
                // "amount" key. The prefix falls back to "₨" when the currency is blank, and the
                // Decimal keyboard only suggests digits without restricting input.
                Spacer(Modifier.height(12.dp))

                // === Amount ===
                OutlinedTextField(
                    value = amountText,
                    onValueChange = model::onAmountChange,
                    label = { Text("Amount") },
                    isError = fieldErrors["amount"] != null,
                    supportingText = fieldErrors["amount"]?.let { { Text(it) } },
                    prefix = { Text(currency.ifBlank { "₨" }) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                )

                // Tapping anywhere on the date field opens the picker; the field itself only
                // displays the model's ISO date in a formatted form.
                Spacer(Modifier.height(12.dp))

                // === Date ===
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            showDatePicker = true
                        },
                ) {
                    // Read-only with a no-op change handler, so the date can change only through
                    // the dialog or the quick chips.
                    OutlinedTextField(
                        value = Dates.formatDateWithRelative(dateIso),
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
                    // Clickable overlay to catch clicks on the read-only field
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .clickable {
                                // Declared after the text field, this overlay is drawn on top and
                                // receives the taps the read-only text field would otherwise
                                // consume.
                                showDatePicker = true
                            },
                    )
                }

                // Quick date chips
                Spacer(Modifier.height(4.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // These are plain string comparisons against freshly computed ISO dates,
                    // recomputed on every recomposition; at most one of the two can be true.
                    val isToday = dateIso == Dates.todayIso()
                    val isYesterday = dateIso == Dates.yesterdayIso()
                    // Selecting sets the date directly with no dialog, and the check icon is shown
                    // only while the chip matches the current date.
                    FilterChip(
                        selected = isToday,
                        onClick = { model.onDateChange(Dates.todayIso()) },
                        label = { Text("Today") },
                        leadingIcon = if (isToday) { { Icon(Icons.Filled.Check, contentDescription = null, Modifier.size(18.dp)) } } else null,
                    )
                    // Same as Today, using yesterdayIso; the AssistChip after it shows the short
                    // formatted date only when neither quick chip matches.
                    FilterChip(
                        selected = isYesterday,
                        onClick = { model.onDateChange(Dates.yesterdayIso()) },
                        label = { Text("Yesterday") },
                        leadingIcon = if (isYesterday) { { Icon(Icons.Filled.Check, contentDescription = null, Modifier.size(18.dp)) } } else null,
                    )
                    // Current date chip; opens the date picker
                    AssistChip(
                        onClick = { showDatePicker = true },
                        label = { Text(if (isToday || isYesterday) "Pick date" else Dates.formatShort(dateIso)) },
                        leadingIcon = { Icon(Icons.Filled.CalendarToday, contentDescription = null, Modifier.size(16.dp)) },
                    )
                }

                Spacer(Modifier.height(20.dp))

                // === Paid by (single-select) ===
                Text("Paid by", style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(8.dp))
                // Only participants whose key starts with "u:" can be chosen as payer, while every
                // participant still appears in the split rows below.
                val payerChoices = participants.filter { it.key.startsWith("u:") }
                // Selection goes straight to onPaidByChange; the picker only reflects the model's
                // paidBy.
                PaidByPicker(
                    payers = payerChoices,
                    selectedPaidBy = paidBy,
                    onPayerSelected = model::onPaidByChange,
                )

                Spacer(Modifier.height(20.dp))

                // === Split options ===
                Text("Split", style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(8.dp))
                // The strings "equal", "percentage" and "amount" must match the model's split
                // method values exactly, or no segment shows as selected. itemShape(index, 3)
                // gives the first and last segments their rounded outer corners.
                SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                    SegmentedButton(
                        selected = splitMethod == "equal",
                        onClick = { model.onSplitMethodChange("equal") },
                        shape = SegmentedButtonDefaults.itemShape(0, 3),
                        icon = { Icon(Icons.Filled.Balance, contentDescription = null, modifier = Modifier.size(16.dp)) },
                    ) { Text("Equally") }
                    SegmentedButton(
                        selected = splitMethod == "percentage",
                        onClick = { model.onSplitMethodChange("percentage") },
                        shape = SegmentedButtonDefaults.itemShape(1, 3),
                        icon = { Icon(Icons.Filled.Percent, contentDescription = null, modifier = Modifier.size(16.dp)) },
                    ) { Text("%") }
                    SegmentedButton(
                        selected = splitMethod == "amount",
                        onClick = { model.onSplitMethodChange("amount") },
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
                    // Counts the selected keys against all participants, for example "2 of 5
                    // people".
                    Text(
                        text = "${selectedKeys.size} of ${participants.size} people",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    TextButton(onClick = model::selectAll) { Text("Select all") }
                    // Normalize is offered only in percentage mode, where it rescales the selected
                    // rows' percentages in the model.
                    if (splitMethod == "percentage") {
                        TextButton(onClick = model::normalizePercentageToSelected) { Text("Normalize %") }
                    }
                }

                // === Per-row UI (selectable) ===
                val previewShares = model.previewShares()
                // previewShares is computed once before the loop and looked up by key, so a
                // participant missing from the map gets a null preview. Below the rows,
                // SplitSummary receives the remainder in minor units and the percentage total in
                // basis points, where 10000 is 100%.
                participants.forEach { p ->
                    val selected = selectedKeys.contains(p.key)
                    // The row receives the participant's dto but calls back with the wrapper p, so
                    // the model can find it by key. A missing input or error defaults to "", and
                    // onRowError lets the row push its own validation message into the model.
                    ParticipantSplitRow(
                        participant = p.dto,
                        selected = selected,
                        onToggle = { model.toggleParticipant(p) },
                        splitMethod = splitMethod,
                        currency = currency,
                        previewMinor = previewShares[p.key],
                        inputValue = shareInputs[p.key] ?: "",
                        onValueChange = { model.onShareChange(p, it) },
                        rowError = shareErrors[p.key] ?: "",
                        onRowError = { model.onRowError(p, it) },
                    )
                }

                // === Split summary ===
                SplitSummary(
                    splitMethod = splitMethod,
                    currency = currency,
                    remainderMinor = model.remainderMinor(),
                    percentTotalBp = model.percentTotalBasisPoints(),
                    hasAmount = model.totalMinor != null,
                    selectedCount = selectedKeys.size,
                )

                // Notes are free text with no error display and take no part in enabling Save.
                Spacer(Modifier.height(20.dp))

                // === Notes ===
                OutlinedTextField(
                    value = notes,
                    onValueChange = model::onNotesChange,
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
                    // The image appears only when both the model allows a receipt and a URL
                    // exists. Its height is capped at 260dp, and Fit keeps the whole receipt
                    // visible.
                    if (canAttachReceipt && receiptUrl != null) {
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
                                pickReceiptLauncher.launch(
                                    PickVisualMediaRequest(
                                        ActivityResultContracts.PickVisualMedia.ImageOnly,
                                    ),
                                )
                            },
                            enabled = !isSaving,
                        ) {
                            // The label depends on canAttachReceipt, not on receiptUrl, so it can
                            // read "Replace receipt" even while no image is displayed.
                            val label = if (canAttachReceipt) "Replace receipt" else "Add receipt"
                            Icon(Icons.Outlined.AttachFile, contentDescription = null)
                            Spacer(Modifier.width(8.dp))
                            Text(label)
                        }

                        // Remove is offered under the same condition as the Replace label.
                        if (canAttachReceipt) {
                            TextButton(onClick = model::removeReceipt, enabled = !isSaving) {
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

    // === Date Picker Dialog ===
    if (showDatePicker) {
        // The state is created inside the if, so it leaves composition when the dialog closes, and
        // each reopening starts from the current dateIso rather than the last picked value.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = Dates.parseIsoDateToMillis(dateIso),
        )
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val millis = datePickerState.selectedDateMillis
                        if (millis != null) {
                            // Runs only when a date is selected; with no selection the dialog
                            // still closes and the date stays as it was.
                            val newIso = Dates.formatMillisToIsoDate(millis)
                            model.onDateChange(newIso)
                        }
                        showDatePicker = false
                    },
                ) {
                    // Confirms the selection; closing is done in the same onClick after any date
                    // change.
                    Text("OK")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) {
                    // Cancel and outside taps both only clear the flag, so the model's date stays
                    // unchanged.
                    Text("Cancel")
                }
            },
        ) {
            // The picker writes only to datePickerState; nothing reaches the model until OK is
            // pressed.
            DatePicker(state = datePickerState)
        }
    }
}
