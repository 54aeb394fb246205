/*
 * Shows a group's settlement history as a paged list of cards and lets the user confirm, reject or
 * cancel a payment. SettlementsScreen gets a per-group SettlementsViewModel, collects its list
 * state, paging, busy and message flows, and draws each settlement with SettlementCard. A card
 * button only records the requested action in local state. The screen then shows a ConfirmDialog
 * and calls vm.setStatus only if the user accepts. View-model messages appear as snackbars and are
 * cleared after display, and the list refreshes whenever the screen is returned to.
 */
package com.peldafen.expensedivider.ui.balance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.data.remote.SettlementDto
import com.peldafen.expensedivider.ui.common.AsyncContent
import com.peldafen.expensedivider.ui.common.ConfirmDialog
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.EmptyState
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.common.MoneyText
import com.peldafen.expensedivider.ui.common.MoneyTone
import com.peldafen.expensedivider.ui.common.ParticipantAvatar
import com.peldafen.expensedivider.ui.common.RefreshOnReturn
import com.peldafen.expensedivider.ui.common.StatusChip
import com.peldafen.expensedivider.ui.common.loadMoreRow

@Composable
fun SettlementsScreen(groupId: Long, onBack: () -> Unit) {
    val container = LocalContainer.current
    // The key includes groupId, so each group gets its own view model in the store. The factory
    // only runs when that key has no view model yet, so without the groupId in the key an existing
    // view model built for another group could be returned.
    val vm = viewModel<SettlementsViewModel>(
        key = "settlements-$groupId",
        factory = object : ViewModelProvider.Factory {
            // The factory ignores modelClass and always builds a SettlementsViewModel. The cast
            // holds only because viewModel<SettlementsViewModel> requests exactly that type.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                SettlementsViewModel(container, groupId) as T
        },
    )
    val state by vm.state.collectAsStateWithLifecycle()
    val next by vm.next.collectAsStateWithLifecycle()
    val loadingMore by vm.loadingMore.collectAsStateWithLifecycle()
    // busy is compared with each settlement's id further down, so only the card whose id matches
    // disables its buttons while its change is in progress.
    val busy by vm.busy.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Holds the settlement and the requested status string ("confirmed", "rejected" or
    // "cancelled") waiting for the dialog. A null value means no dialog is shown.
    var confirming by remember { mutableStateOf<Pair<SettlementDto, String>?>(null) }

    RefreshOnReturn { vm.refresh() }
    // The effect restarts whenever message changes. showSnackbar suspends until the snackbar is
    // dismissed or times out, so consumeMessage runs only after the message has been displayed.
    LaunchedEffect(message) {
        val m = message
        if (m != null) {
            snackbar.showSnackbar(m, duration = SnackbarDuration.Long)
            vm.consumeMessage()
        }
    }

    EdScreen("Settlement history", onBack, snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        AsyncContent(
            state = state,
            onRetry = { vm.load() },
        ) { settlements ->
            if (settlements.isEmpty()) {
                Box(Modifier.padding(padding)) {
                    EmptyState(
                        emoji = "🧮",
                        title = "No payments yet",
                        body = "When someone settles up, the payment shows here with who paid whom.",
                    )
                }
            } else {
                // Only the scaffold's top padding is applied. The bottom uses a fixed 24.dp
                // instead of the scaffold's bottom inset.
                LazyColumn(contentPadding = PaddingValues(top = padding.calculateTopPadding(), bottom = 24.dp)) {
                    // Id-based keys let rows keep their identity when pages are appended or the
                    // list refreshes. LazyColumn requires keys to be unique, so the same id
                    // appearing twice in the list would fail.
                    items(settlements, key = { "settlement-${it.id}" }) { settlement ->
                        SettlementCard(
                            settlement = settlement,
                            busy = busy == settlement.id,
                            onAction = { action -> confirming = settlement to action },
                        )
                    }
                    // A non-null next means another page can be fetched. The row gets the
                    // loadingMore flag and vm::loadMore, so paging is driven from the end of the
                    // list.
                    loadMoreRow(next != null, loadingMore, vm::loadMore)
                }
            }
        }
    }

    // The action string selects the dialog text. Any value other than "confirmed" or "rejected"
    // gets the cancel wording, for example "cancelled".
    confirming?.let { (settlement, action) ->
        val (title, body, label) = when (action) {
            "confirmed" -> Triple(
                "Confirm this payment?",
                "Only confirm once the money has actually reached you.",
                "Confirm",
            )
            "rejected" -> Triple(
                "Reject this payment?",
                "Use this if the money never arrived. It stops counting towards the balances.",
                "Reject",
            )
            else -> Triple(
                "Cancel this payment?",
                "It stops counting towards the balances.",
                "Cancel payment",
            )
        }
        // Reject and cancel are shown as destructive and confirm is not. setStatus is called
        // before confirming is cleared, so the dialog closes right after the request is sent.
        ConfirmDialog(
            title = title,
            body = body,
            confirmLabel = label,
            destructive = action != "confirmed",
            onConfirm = {
                vm.setStatus(settlement, action)
                confirming = null
            },
            onDismiss = { confirming = null },
        )
    }
}

/**
 * Renders one settlement: payer to payee avatars and labels, the formatted date, the amount, a
 * status chip, an optional note and the action buttons. It changes no state itself. Each button
 * passes the target status string to onAction, and the caller decides what happens next.
 */
@Composable
internal fun SettlementCard(
    settlement: SettlementDto,
    busy: Boolean,
    onAction: (String) -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp)) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ParticipantAvatar(settlement.paidBy, size = 34.dp)
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = "paid",
                    modifier = Modifier.padding(horizontal = 6.dp),
                )
                ParticipantAvatar(settlement.paidTo, size = 34.dp)
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(
                        text = "${settlement.paidBy.label} → ${settlement.paidTo.label}",
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Text(
                        text = Dates.formatDate(settlement.date),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                MoneyText(amount = settlement.amount, currency = settlement.currency)
            }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Chip tone follows the status. "confirmed" uses Owed, "rejected" and "cancelled"
                // use Owe, and "pending" or any other code falls back to Neutral.
                StatusChip(
                    statusLabel(settlement.status),
                    when (settlement.status) {
                        "confirmed" -> MoneyTone.Owed
                        "rejected", "cancelled" -> MoneyTone.Owe
                        else -> MoneyTone.Neutral
                    },
                )
                // The note is shown only when it is non-null and contains non-whitespace text.
                // This lets the smart cast below pass it as a String.
                if (!settlement.note.isNullOrBlank()) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = settlement.note,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // canConfirm takes priority. If both flags are true, only Confirm receipt and Reject
            // appear and Cancel payment stays hidden.
            if (settlement.canConfirm || settlement.canCancel) {
                Spacer(Modifier.height(10.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    if (settlement.canConfirm) {
                        // Every button is disabled while busy, which blocks a second status change
                        // on this card until the current one finishes.
                        Button(
                            onClick = { onAction("confirmed") },
                            modifier = Modifier.weight(1f),
                            enabled = !busy,
                        ) { Text("Confirm receipt") }
                        OutlinedButton(
                            onClick = { onAction("rejected") },
                            modifier = Modifier.weight(1f),
                            enabled = !busy,
                        ) { Text("Reject") }
                    } else if (settlement.canCancel) {
                        TextButton(
                            onClick = { onAction("cancelled") },
                            enabled = !busy,
                        ) { Text("Cancel payment") }
                    }
                }
            }
        }
    }
}

/**
 * Maps the known status codes to display labels. Any unlisted code is shown exactly as received.
 */
private fun statusLabel(status: String): String = when (status) {
    "confirmed" -> "Confirmed"
    "pending" -> "Waiting for confirmation"
    "rejected" -> "Rejected"
    "cancelled" -> "Cancelled"
    else -> status
}
