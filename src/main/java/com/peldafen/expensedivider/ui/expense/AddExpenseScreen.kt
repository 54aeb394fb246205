/*
 * Builds the screen that adds or edits an expense. It gets a form ViewModel for the current key,
 * turns each of the model's flows into Compose state, and passes those values to the body and
 * bottom-bar composables along with the model itself. The photo picker and the date-picker dialog
 * are local UI pieces, and their results go to the model through helper functions. The date dialog
 * is shown only while a local flag is set.
 */
package com.peldafen.expensedivider.ui.expense

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.LocalContainer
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
    onSaved: () -> Unit,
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
            scope.launch { attachPickedPhoto(context, uri, model) }
        }
    }

    // The title comes from model.isEditing, not from expenseId.
    EdScreen(title = if (model.isEditing) "Edit expense" else "Add expense", onBack = onBack,
        bottomBar = {
            Surface(tonalElevation = 2.dp) {
                // The bottom bar gets the save callback, the current error and the saving flag.
                addExpenseContent(model, onSaved, error, saving)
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
