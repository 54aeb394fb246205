/*
 * Builds parts of the add-expense dialog: a Cancel button for the dialog, a date picker placed in
 * a column, and a read-only dropdown for choosing who paid. The payer picker finds the current
 * choice by turning the numeric paidBy id into a participant key of the form "u:<id>". It reports
 * new choices only through its callback, so the caller owns the selected id. Whether the menu is
 * open is kept locally inside the picker.
 */
package com.peldafen.expensedivider.ui.expense

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldafen.expensedivider.ui.common.ParticipantAvatar

/**
 * Returns a composable lambda rather than drawing the button itself; on click it hands the shared
 * MutableState and false to setAddExpenseDialogVisible.
 */
@Composable
private fun dismissButton(dismiss: MutableState<Boolean>): @Composable (() -> Unit) = {
    TextButton(onClick = { setAddExpenseDialogVisible(dismiss, false) }) { Text("Cancel") }
}

/**
 * Binds DatePicker to the caller's state, so the chosen date is read from pickerState rather than
 * returned.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.datePickerContent(
    pickerState: DatePickerState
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
