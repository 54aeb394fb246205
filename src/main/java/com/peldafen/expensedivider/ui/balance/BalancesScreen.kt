/*
 * Renders one group's balances: a summary card with the current user's net and the group's total
 * spend, a list of who pays whom with actions, and every participant's balance. BalancesScreen
 * gets a BalancesViewModel keyed by group id and collects its loaded state, the current user id
 * and the refresh flag, then passes the loaded data down to DebtRow and BalanceRow. Tapping "Pay
 * with…" on a debt stores that debt in local pendingDebt state, which shows PayDialog. Recording a
 * payment from a row or the dialog calls onSettle with the creditor as receiver, the debtor as
 * payer and the absolute amount. PayDialog lists the debt's payment methods through
 * PaymentMethodRow, which hands UPI URIs and identifiers to the two helpers at the end; nothing
 * there changes balances.
 */
package com.peldafen.expensedivider.ui.balance

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowOutward
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.BalanceDto
import com.peldafen.expensedivider.data.remote.BalancesResponse
import com.peldafen.expensedivider.data.remote.DebtDto
import com.peldafen.expensedivider.data.remote.PaymentMethodDto
import com.peldafen.expensedivider.ui.common.AsyncContent
import com.peldafen.expensedivider.ui.common.EdListItem
import com.peldafen.expensedivider.ui.common.EdPullRefresh
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.common.MoneyText
import com.peldafen.expensedivider.ui.common.MoneyTone
import com.peldafen.expensedivider.ui.common.ParticipantAvatar
import com.peldafen.expensedivider.ui.common.RefreshOnReturn
import com.peldafen.expensedivider.ui.common.SectionHeader
import com.peldafen.expensedivider.ui.common.dataOrNull
import com.peldafen.expensedivider.ui.profile.paymentMethodSummary
import com.peldafen.expensedivider.ui.profile.paymentTypeLabel
import com.peldafen.expensedivider.ui.theme.balanceColors

/**
 * Hosts the whole screen for one group. onSettle takes optional prefill values (receiving
 * participant id, paying participant id, amount text), and all three are null when settlement is
 * started without choosing a debt.
 */
@Composable
fun BalancesScreen(
    groupId: Long,
    onBack: () -> Unit,
    onSettle: (prefillTo: Long?, prefillFrom: Long?, prefillAmount: String?) -> Unit,
    onHistory: () -> Unit,
) {
    val container = LocalContainer.current
    // The key includes groupId, so each group gets its own ViewModel in the same store instead of
    // reusing one created for another group. A custom factory is required because
    // BalancesViewModel takes the container and the group id as constructor arguments.
    val vm: BalancesViewModel = viewModel(
        key = "balances-$groupId",
        factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because the factory ignores modelClass and always builds a
            // BalancesViewModel, so it holds only while this factory is used for that one type.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                BalancesViewModel(container, groupId) as T
        },
    )
    // Lifecycle-aware collection stops reading these flows while the screen is below the started
    // state and resumes when it becomes visible again.
    val state by vm.state.collectAsStateWithLifecycle()
    val myUserId by vm.myUserId.collectAsStateWithLifecycle()
    val refreshing by vm.isRefreshing.collectAsStateWithLifecycle()
    // Holds the debt whose pay dialog is open, and null means no dialog. Plain remember does not
    // survive configuration changes, so an open dialog is dropped on rotation.
    var pendingDebt by remember { mutableStateOf<DebtDto?>(null) }

    // Re-fetch each time the screen is shown again.
    RefreshOnReturn { vm.refresh() }

    EdScreen(
        title = "Balances",
        onBack = onBack,
        actions = {
            TextButton(onClick = onHistory) { Text("History") }
        },
    ) { padding ->
        EdPullRefresh(
            refreshing = refreshing,
            onRefresh = vm::pullRefresh,
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
        // The content lambda runs only with loaded data. The error retry calls load(),
        // pull-to-refresh calls pullRefresh() and returning to the screen calls refresh().
        AsyncContent(state = state, onRetry = { vm.load() }) { data ->
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 32.dp),
            ) {
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        shape = MaterialTheme.shapes.large,
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
                        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            // The owe and owed colours come from the theme's balance palette, not
                            // from the standard colour scheme.
                            val semantics = MaterialTheme.balanceColors
                            // The sign of myNet selects every summary case: zero is settled,
                            // negative means the user owes and positive means the user lent. For
                            // example, a net of -500 is negative, so the chip shows "You owe" with
                            // the formatted absolute value 500 in the group currency.
                            val net = data.myNet
                            val isZero = Money.isZero(net)
                            val isNeg = Money.isNegative(net)
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                Text(
                                    text = "YOUR SUMMARY",
                                    style = MaterialTheme.typography.labelMedium,
                                    fontWeight = FontWeight.SemiBold,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                // Zero and positive both use the owed colour, and only a negative
                                // net uses the owe colour. The chip text takes the absolute value
                                // only in the negative branch, because a positive net is already
                                // positive.
                                val (chip, tone) = when {
                                    isZero -> "All settled up ✓" to semantics.owed
                                    isNeg -> "↓ You owe ${Money.format(Money.abs(net), data.currency)}" to semantics.owe
                                    else -> "↑ You lent ${Money.format(net, data.currency)}" to semantics.owed
                                }
                                // The chip background is the same tone at 12% opacity, with the
                                // text drawn in the full tone.
                                Surface(
                                    shape = MaterialTheme.shapes.small,
                                    color = tone.copy(alpha = 0.12f),
                                ) {
                                    Text(
                                        text = chip,
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                        style = MaterialTheme.typography.labelSmall,
                                        fontWeight = FontWeight.Bold,
                                        color = tone,
                                    )
                                }
                            }
                            Spacer(Modifier.height(10.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        "Total group spend",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                    Spacer(Modifier.height(2.dp))
                                    MoneyText(
                                        amount = data.totalExpenses,
                                        currency = data.currency,
                                        style = MaterialTheme.typography.titleLarge,
                                    )
                                }
                                // When the net is zero the chip already reads as settled, so the
                                // net column is left out entirely.
                                if (!isZero) {
                                    Column(horizontalAlignment = Alignment.End) {
                                        Text(
                                            if (isNeg) "Net you owe" else "Net you're owed",
                                            style = MaterialTheme.typography.bodySmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        )
                                        Spacer(Modifier.height(2.dp))
                                        // Signed tone lets MoneyText colour the amount by its own
                                        // sign, so a negative net is shown as a negative amount
                                        // here.
                                        MoneyText(
                                            amount = net,
                                            currency = data.currency,
                                            tone = MoneyTone.Signed,
                                            style = MaterialTheme.typography.titleLarge,
                                        )
                                    }
                                }
                            }
                            // The button shows when the user's net is non-zero or when any debt
                            // exists, including debts only between other members. If the user is
                            // settled but others still owe, the label becomes "Record a payment".
                            if (!isZero || data.debts.isNotEmpty()) {
                                Spacer(Modifier.height(14.dp))
                                Button(
                                    onClick = { onSettle(null, null, null) },
                                    modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp),
                                ) {
                                    Text(if (!isZero) "Settle group expenses" else "Record a payment")
                                }
                            }
                        }
                    }
                }
                item { SectionHeader("Who pays whom") }
                if (data.debts.isEmpty()) {
                    item {
                        Text(
                            text = "Everyone is settled up — nothing to pay.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        )
                    }
                } else {
                    // Each item key joins the debtor key and the creditor key, so each ordered
                    // pair may appear only once in debts. LazyColumn rejects duplicate keys, which
                    // also means a pair and its reverse are both allowed.
                    items(data.debts, key = { "${it.from.key}->${it.to.key}" }) { d ->
                        DebtRow(
                            d = d,
                            currency = data.currency,
                            myUserId = myUserId,
                            onPay = { pendingDebt = d },
                            onRecord = {
                                onSettle(d.to.id, d.from.id, Money.abs(d.amount))
                            },
                        )
                    }
                }
                item { SectionHeader("Everyone's balance") }
                // participant.key must be unique across balances, for the same duplicate-key
                // reason as the debt list.
                items(data.balances, key = { it.participant.key }) { b ->
                    BalanceRow(b, myUserId, data)
                }
                // This footer button always opens settlement without prefill, unlike the summary
                // button, which appears only when something is outstanding.
                item {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Button(
                            onClick = { onSettle(null, null, null) },
                            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                        ) { Text("Settle up") }
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = "Balances come from the expenses and payments in this group, " +
                                "so they update as soon as anything changes.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
        }
    }

    // The dialog is placed outside the pull-refresh list, so it stays independent of list
    // scrolling. Currency falls back to "INR" when dataOrNull finds no loaded data. onRecord
    // clears pendingDebt before calling onSettle, so the dialog is already gone if the user comes
    // back to this screen.
    pendingDebt?.let { d ->
        PayDialog(
            d = d,
            currency = state.dataOrNull()?.currency ?: "INR",
            onDismiss = { pendingDebt = null },
            onRecord = {
                pendingDebt = null
                onSettle(d.to.id, d.from.id, Money.abs(d.amount))
            },
        )
    }
}

/**
 * Draws one debt card. The labels, highlight and available actions depend on whether the current
 * user is the debtor, the creditor, or neither.
 */
@Composable
private fun DebtRow(
    d: DebtDto,
    currency: String,
    myUserId: Long,
    onPay: () -> Unit,
    onRecord: () -> Unit,
) {
    // The user matches a side only when the ids are equal and that side is not an invitee. An
    // invitee entry carrying the same numeric id as myUserId is therefore treated as a third
    // party.
    val youOwe = d.from.id == myUserId && !d.from.isInvitee
    val youAreOwed = d.to.id == myUserId && !d.to.isInvitee
    val semantics = MaterialTheme.balanceColors
    // Tone is owe when the user is the debtor, owed when the user is the creditor, and neutral
    // otherwise. If both flags were true, youOwe is checked first everywhere, so the row would
    // behave as a debt the user owes.
    val amtTone = when {
        youOwe -> MoneyTone.Owe
        youAreOwed -> MoneyTone.Owed
        else -> MoneyTone.Neutral
    }
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        shape = MaterialTheme.shapes.medium,
        colors = if (youOwe || youAreOwed)
            CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh)
        else CardDefaults.cardColors(),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            // Only debts involving the user get the raised container colour and this banner with
            // an arrow and label.
            if (youOwe || youAreOwed) {
                Row(
                    modifier = Modifier.padding(bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Icon(
                        if (youOwe) Icons.Filled.ArrowDownward else Icons.Filled.ArrowOutward,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = if (youOwe) semantics.owe else semantics.owed,
                    )
                    Text(
                        text = if (youOwe) "YOU OWE" else "YOU LENT (OWED TO YOU)",
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                        color = if (youOwe) semantics.owe else semantics.owed,
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                ParticipantAvatar(d.from, size = 36.dp)
                // This arrow is the only icon with a content description, so screen readers hear
                // "owes" between the two participants.
                Icon(
                    Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = "owes",
                    modifier = Modifier.padding(horizontal = 6.dp).size(18.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                ParticipantAvatar(d.to, size = 36.dp)
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // Wording follows the same precedence as the tone. A debt from X to the user
                    // reads "X owes you", and a debt between two other members names both of them.
                    val direction = when {
                        youOwe -> "You owe ${d.to.label}"
                        youAreOwed -> "${d.from.label} owes you"
                        else -> "${d.from.label} owes ${d.to.label}"
                    }
                    Text(direction, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
                }
                MoneyText(
                    amount = d.amount,
                    currency = currency,
                    tone = amtTone,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // The debtor gets payment actions, the creditor gets only "Mark paid", and third
            // parties get no buttons. Both "Mark paid" paths call the same onRecord with the same
            // prefill.
            if (youOwe) {
                Spacer(Modifier.height(12.dp))
                // "Mark paid" sits beside the typed pay options when they exist;
                // with none available it spans the width as the only action.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A null list and an empty list are treated alike: with no methods, the dialog
                    // cannot be reached from this row.
                    if (!d.paymentMethods.isNullOrEmpty()) {
                        Button(onClick = onPay, modifier = Modifier.weight(1f).heightIn(min = 40.dp)) {
                            Text("Pay with…")
                        }
                        OutlinedButton(onClick = onRecord, modifier = Modifier.weight(1f).heightIn(min = 40.dp)) {
                            Text("Mark paid")
                        }
                    } else {
                        Button(onClick = onRecord, modifier = Modifier.fillMaxWidth().heightIn(min = 40.dp)) {
                            Text("Mark paid")
                        }
                    }
                }
            } else if (youAreOwed) {
                Spacer(Modifier.height(12.dp))
                Button(onClick = onRecord, modifier = Modifier.fillMaxWidth().heightIn(min = 40.dp)) {
                    Text("Mark paid")
                }
            }
        }
    }
}

/**
 * One participant's line in "Everyone's balance": the name (marked "(you)" on the user's own
 * line), whether they are invited, gone or settled up, their avatar and their net in the balance
 * colour.
 */
@Composable
private fun BalanceRow(b: BalanceDto, myUserId: Long, data: BalancesResponse) {
    EdListItem(
        b.participant.label +
            if (!b.participant.isInvitee && b.participant.id == myUserId) " (you)" else "",
        when {
            b.participant.isInvitee -> "invited — waiting to join"
            !b.isMember -> "no longer in the group"
            Money.isZero(b.net) -> "settled up"
            else -> null
        },
        leading = { ParticipantAvatar(b.participant, size = 36.dp) },
        trailing = { MoneyText(amount = b.net, currency = data.currency, tone = MoneyTone.Signed) },
    )
}

/**
 * Shows how to pay one debt using the debt's payment methods. Confirming only calls onRecord, and
 * the dialog itself never records anything.
 */
@Composable
private fun PayDialog(
    d: DebtDto,
    currency: String,
    onDismiss: () -> Unit,
    onRecord: () -> Unit,
) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onRecord) { Text("Mark paid") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Pay ${d.to.label}") },
        text = {
            Column {
                // The absolute value keeps the message positive whatever sign the debt amount
                // carries.
                Text("You owe ${Money.format(Money.abs(d.amount), currency)}.")
                Spacer(Modifier.height(12.dp))
                // orEmpty draws no rows when the list is null. DebtRow opens this dialog only when
                // the list is non-empty, so that case does not normally occur.
                d.paymentMethods.orEmpty().forEach { method ->
                    PaymentMethodRow(
                        method = method,
                        onOpenUpi = { openUpi(context, it) },
                        onCopy = { copyToClipboard(context, it) },
                    )
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    "Paying here doesn't update the balance — record the payment once it's actually sent.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
    )
}

@Composable
private fun PaymentMethodRow(
    method: PaymentMethodDto,
    onOpenUpi: (String) -> Unit,
    onCopy: (String) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            // The title falls back to the type label when displayName is null or blank.
            Text(
                text = method.displayName?.takeIf { it.isNotBlank() }
                    ?: paymentTypeLabel(method.type),
                style = MaterialTheme.typography.titleSmall,
            )
            // The summary and the instructions are each hidden when null or blank, so a method may
            // show only its title and buttons.
            paymentMethodSummary(method)?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall)
            }
            method.instructions?.takeIf { it.isNotBlank() }?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Row(
                modifier = Modifier.padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The UPI button appears whenever upiUri is non-null. The Copy button needs a
                // non-blank identifier, and it copies that identifier rather than the summary
                // text.
                method.upiUri?.let {
                    TextButton(onClick = { onOpenUpi(it) }) { Text("Open in UPI app") }
                }
                method.identifier?.takeIf { it.isNotBlank() }?.let { id ->
                    TextButton(onClick = { onCopy(id) }) { Text("Copy") }
                }
            }
        }
    }
}

// Puts the payment identifier on the clipboard so it can be pasted into a payment app.
private fun copyToClipboard(context: Context, value: String) {
    // The safe cast yields null if the service is missing or of another type, and the call after
    // it then does nothing.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
        as? ClipboardManager
    // "Payment details" is the clip's label; only the value is what gets pasted.
    clipboard?.setPrimaryClip(ClipData.newPlainText("Payment details", value))
}

// Opens the UPI URI in a payment app; a failure to launch is ignored.
private fun openUpi(context: Context, uri: String) {
    // runCatching also swallows exceptions such as ActivityNotFoundException, raised when no
    // installed app handles the URI. The returned Result is discarded, so the user sees no message
    // and the dialog stays open.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }
}
