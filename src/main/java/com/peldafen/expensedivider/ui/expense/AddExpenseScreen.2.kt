/*
 * Renders the lower part of the add-expense form from view-model state: an error message when one
 * is set, and a full-width save button that hands the caller's completion callback to the model.
 */
package com.peldafen.expensedivider.ui.expense

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Bottom content of the add-expense screen: the optional error text, and the save
// button showing either a progress indicator or its label.
@Composable
private fun AddExpenseContent(
    model: AddExpenseViewModel,
    onSave: () -> Unit,
    errorState: State<String?>,
    savingState: State<Boolean>
) {
    Column(
        modifier = Modifier
            .navigationBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        
        // Reading the State value here recomposes this block when the error changes, so clearing
        // it to null hides the text.
        val err = errorState.value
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
            enabled = model.canSave
        ) {
            // While savingState is true, a small spinner replaces the label inside the button.
            if (savingState.value) {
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
