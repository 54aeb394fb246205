/*
 * Renders the add-expense form and keeps no form data of its own. Every field reads a state flow
 * from AddExpenseViewModel and sends each edit back through a model setter, so the model is the
 * single holder of form state. The screen keeps only UI-local state: whether the date dialog is
 * open, and whether the currency menu is expanded. Dates travel as ISO strings and are converted
 * to and from the calendar's millis only at the dialog. Choosing the percent split while no
 * percents exist asks the model to seed an even split first.
 */
package com.peldafen.expensedivider.ui.expense

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.data.Money

/**
 * Create or edit a shared expense: description, amount and currency, date (quick picks plus a
 * calendar picker), split type with per-participant amounts, and an optional photo.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddExpenseScreen(
    groupId: String,
    onBack: () -> Unit,
    model: AddExpenseViewModel,
) {
    // Each flow is collected so a model change triggers recomposition; the values here are
    // read-only snapshots, and edits must go through the setters below.
    val description by model.description.collectAsState()
    val amountText by model.amountText.collectAsState()
    val currency by model.currency.collectAsState()
    val currencies by model.currencies.collectAsState()
    val date by model.date.collectAsState()
    val splitType by model.splitType.collectAsState()
    val exacts by model.exacts.collectAsState()
    val percents by model.percents.collectAsState()
    val hasPhoto by model.hasPhoto.collectAsState()
    val participants by model.participants.collectAsState()

    // Plain remember keeps this across recompositions but not across configuration changes, so an
    // open dialog closes on rotation.
    var pickerVisible by remember { mutableStateOf(false) }
    // The initial value is read only when the state is first created, so a later change to date,
    // for example from a chip, does not move the calendar's own selection.
    val datePicker = rememberDatePickerState(
        // The picker works in UTC-midnight millis, so the local-date ISO string is converted with
        // the UTC helper.
        initialSelectedDateMillis = Dates.isoToUtcMillis(date),
    )

    // The contract returns null when the user backs out, so a cancelled pick leaves any existing
    // photo in place; a chosen image is stored as its URI string.
    val photoPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            model.setPhotoUrl(uri.toString())
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Add expense") },
                navigationIcon = {
                    IconButton(
                        onClick = { onBack() },
                        modifier = Modifier.semantics { contentDescription = "Back" },
                    ) { Text("‹") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The field shows whatever the model holds, so the model decides how each keystroke is
            // accepted.
            OutlinedTextField(
                value = description,
                onValueChange = { model.setDescription(it) },
                label = { Text("What was it?") },
                placeholder = { Text("e.g. Dinner at Toro") },
                modifier = Modifier.fillMaxWidth(),
            )
            // The amount stays raw text so partial input such as "12." survives between
            // keystrokes; the decimal keyboard is only a hint and does not filter characters. The
            // leading symbol follows the selected currency.
            OutlinedTextField(
                value = amountText,
                onValueChange = { model.setAmountText(it) },
                label = { Text("Amount") },
                leadingIcon = { Text(Money.symbol(currency)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // The dropdown reports a currency code string, which the model stores as the selected
            // currency.
            CurrencyDropdown(
                selected = currency,
                currencies = currencies,
                onSelected = { model.setCurrencyCode(it) },
            )

            Text("Date")
            // The Box gives the overlay below a parent whose size it can match.
            Box {
                OutlinedTextField(
                    value = date,
                    onValueChange = {},
                    readOnly = true,
                    label = { Text("Date") },
                    trailingIcon = {
                        IconButton(onClick = { pickerVisible = true }) {
                            // The icon and the overlay both only set pickerVisible, so either
                            // route opens the same dialog.
                            Icon(Icons.Default.DateRange, contentDescription = "Pick date")
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
                // A read-only field takes no clicks itself, so an overlay opens the picker.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clickable { pickerVisible = true },
                )
            }
            // These are plain ISO string comparisons, recomputed on each recomposition. Since
            // today and yesterday differ, exactly one of the three chips below is selected: a date
            // of yesterday selects the second chip and labels the third "Other date…".
            val isToday = date == Dates.todayIso()
            val isYesterday = date == Dates.yesterdayIso()
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = isToday,
                    onClick = { model.setDate(Dates.todayIso()) },
                    label = { Text("Today") },
                )
                FilterChip(
                    selected = isYesterday,
                    onClick = { model.setDate(Dates.yesterdayIso()) },
                    label = { Text("Yesterday") },
                )
                // This chip is selected for any other date and then shows it, for example
                // "Selected: 2024-01-05"; tapping it always opens the dialog, even when it is
                // already selected.
                FilterChip(
                    selected = !isToday && !isYesterday,
                    onClick = { pickerVisible = true },
                    label = {
                        Text(if (!isToday && !isYesterday) "Selected: $date" else "Other date…")
                    },
                )
            }

            Text("Split")
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                // The first string in each pair is what the model stores, and it must match the
                // branches of the when below. The index and count passed to itemShape round only
                // the outer corners of the row.
                val options = listOf("equal" to "Equally", "exact" to "Exact", "percentage" to "Percent")
                options.forEachIndexed { index, (value, label) ->
                    SegmentedButton(
                        selected = splitType == value,
                        onClick = {
                            model.setSplitType(value)
                            if (value == "percentage" && percents.isEmpty()) model.splitPercentEvenly()
                        },
                        shape = SegmentedButtonDefaults.itemShape(index = index, count = options.size),
                    ) { Text(label) }
                }
            }
            // The chip toggles a participant's inclusion by key, independent of the split type.
            // The value fields also look entries up by key, so keys must stay stable across
            // recompositions.
            participants.forEach { participant ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    FilterChip(
                        selected = participant.included,
                        onClick = { model.toggle(participant.key) },
                        label = { Text(participant.name) },
                    )
                    // The when has no else, so "equal" or any other type shows only the chip. A
                    // key with no stored entry shows an empty field through orEmpty.
                    when (splitType) {
                        "exact" -> OutlinedTextField(
                            value = exacts[participant.key].orEmpty(),
                            onValueChange = { model.setExact(participant.key, it) },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                        "percentage" -> OutlinedTextField(
                            value = percents[participant.key].orEmpty(),
                            onValueChange = { model.setPercent(participant.key, it) },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }

            // ImageOnly limits the system picker to images. The label flips to "Replace" once the
            // model reports a photo.
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(
                    onClick = {
                        photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                ) {
                    Icon(Icons.Default.PhotoCamera, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text(if (hasPhoto) "Replace" else "Add photo")
                }
            }
        }
    }

    // The dialog is composed only while pickerVisible is true. Dismissing it without OK leaves the
    // model's date unchanged. If no day is selected, OK still closes the dialog but sets nothing.
    if (pickerVisible) {
        DatePickerDialog(
            onDismissRequest = { pickerVisible = false },
            confirmButton = {
                TextButton(onClick = {
                    // The calendar picker's millis are UTC-midnight, so they're converted via
                    // [Dates.isoFromUtcMillis] instead of being read back as local time.
                    datePicker.selectedDateMillis?.let { model.setDate(Dates.isoFromUtcMillis(it)) }
                    pickerVisible = false
                }) { Text("OK") }
            },
        ) {
            DatePicker(state = datePicker)
        }
    }
}

/**
 * Shows the current currency as its symbol followed by its code in a read-only field, with a menu
 * listing the supplied currencies. Expansion is local state toggled by the box, and the menu
 * closes when the user dismisses it or picks an item. menuAnchor ties the menu's position to the
 * field.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CurrencyDropdown(
    selected: String,
    currencies: List<Money.Currency>,
    onSelected: (String) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
        modifier = Modifier.fillMaxWidth(),
    ) {
        OutlinedTextField(
            value = "${Money.symbol(selected)}  ${selected}",
            onValueChange = {},
            readOnly = true,
            label = { Text("Currency") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            modifier = Modifier.menuAnchor().fillMaxWidth(),
        )
        // Each item shows a symbol and a label but reports only its code to onSelected, then
        // collapses the menu.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            currencies.forEach { c ->
                DropdownMenuItem(
                    text = {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Text(Money.symbol(c.code))
                            Text(c.label)
                        }
                    },
                    onClick = {
                        onSelected(c.code)
                        expanded = false
                    },
                )
            }
        }
    }
}
