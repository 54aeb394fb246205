/*
 * Shows the user's saved payment methods and routes add, edit and remove actions to a view model.
 * The screen collects the view model's load state, editing target, busy flag, errors and one-shot
 * message as lifecycle-aware state. A loaded list renders either an empty state or keyed rows. The
 * edit dialog is shown whenever `editing` is non-null. Deletion first goes through a confirmation
 * held in local state, and only confirming calls the view model.
 */
package com.peldafen.expensedivider.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.peldafen.expensedivider.data.remote.PaymentMethodDto
import com.peldafen.expensedivider.ui.common.AsyncContent
import com.peldafen.expensedivider.ui.common.ConfirmDialog
import com.peldafen.expensedivider.ui.common.EdListItem
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.EmptyState
import com.peldafen.expensedivider.ui.common.edViewModel

/**
 * The user's saved payment methods, with add/edit/delete. Methods are private to the user and only
 * ever shown to people who owe money; this screen just manages the list.
 */
@Composable
fun PaymentMethodsScreen(onBack: () -> Unit) {
    val vm: PaymentMethodsViewModel = edViewModel { PaymentMethodsViewModel(it) }
    val state by vm.state.collectAsStateWithLifecycle()
    val editing by vm.editing.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val fieldErrors by vm.fieldErrors.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Local UI state for the row awaiting removal confirmation; null hides the confirm dialog.
    var pendingDelete by remember { mutableStateOf<PaymentMethodDto?>(null) }

    // Keyed on `message`, so the effect restarts on each new message; `showSnackbar` suspends
    // until the snackbar is gone, and only then is the message consumed, so a later identical
    // message can show again.
    LaunchedEffect(message) {
        // Copied into a local because a delegated property cannot be smart-cast to non-null.
        val text = message
        if (text != null) {
            snackbar.showSnackbar(text)
            vm.consumeMessage()
        }
    }

    // The FAB and the empty-state action both call `startAdd`, so adding is reachable with or
    // without items.
    EdScreen(title = "Payment methods", onBack = onBack, snackbarHost = { SnackbarHost(snackbar) }, fab = {
        ExtendedFloatingActionButton(text = { Text("Add") }, icon = { Icon(Icons.Outlined.Add, null) }, onClick = { vm.startAdd() })
    }) { padding ->
        AsyncContent(state, onRetry = vm::load) { items ->
            if (items.isEmpty()) {
                // The empty state receives the scaffold padding through this Box.
                Box(Modifier.padding(padding)) {
                    EmptyState(
                        emoji = "💸",
                        title = "No payment methods",
                        body = "Add a UPI ID or bank details so people who owe you money know where to send it. Only group members who owe you can see them.",
                        actionLabel = "Add a payment method",
                        onAction = { vm.startAdd() },
                    )
                }
            } else {
                // Only the top scaffold padding is applied; the fixed 96dp bottom padding keeps
                // the floating button from covering the last row.
                LazyColumn(contentPadding = PaddingValues(top = padding.calculateTopPadding(), bottom = 96.dp)) {
                    // Keys derived from `id` keep each row's remembered menu state attached to its
                    // item when the list changes; duplicate ids would give duplicate keys, which
                    // LazyColumn rejects.
                    items(items, key = { "method-${it.id}" }) { pm ->
                        MethodRow(pm, onEdit = { vm.startEdit(pm) }, onDelete = { pendingDelete = pm })
                    }
                    item { Spacer(Modifier.height(8.dp)) }
                }
            }
        }
    }

    // The dialog gets `it.existing` as its starting value; dismiss goes to `cancelEdit` and save
    // to `save`, with busy and error state shown while saving.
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

    // Confirming calls `delete` and then clears the pending row; dismissing clears it without
    // deleting.
    pendingDelete?.let { pm ->
        ConfirmDialog(
            title = "Remove this payment method?",
            body = "People who owe you money will no longer see it.",
            confirmLabel = "Remove",
            destructive = true,
            onConfirm = {
                vm.delete(pm)
                pendingDelete = null
            },
            onDismiss = { pendingDelete = null },
        )
    }
}

/**
 * One list row per method; tapping the row and the menu's Edit item both trigger `onEdit`.
 */
@Composable
private fun MethodRow(pm: PaymentMethodDto, onEdit: () -> Unit, onDelete: () -> Unit) {
    // Per-row menu visibility, kept by `remember` within this row's composition.
    var menuOpen by remember { mutableStateOf(false) }
    // Title falls back to the type label when `displayName` is blank. A blank summary becomes null
    // via `takeIf` and is dropped, so the subtitle is then only the type label with no dangling "
    // · ".
    EdListItem(
        title = pm.displayName.ifBlank { paymentTypeLabel(pm.type) },
        subtitle = listOfNotNull(paymentTypeLabel(pm.type), paymentMethodSummary(pm).takeIf { it.isNotBlank() }).joinToString(" · "),
        onClick = onEdit,
        trailing = {
            Box {
                IconButton(onClick = { menuOpen = true }) { Icon(Icons.Outlined.MoreVert, "More actions") }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // The menu is closed before the callback runs, so it does not stay open behind
                    // the dialog that follows.
                    DropdownMenuItem(text = { Text("Edit") }, onClick = { menuOpen = false; onEdit() })
                    DropdownMenuItem(text = { Text("Remove") }, onClick = { menuOpen = false; onDelete() })
                }
            }
        },
    )
}
