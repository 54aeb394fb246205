package com.peldafen.expensedivider.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.ui.theme.balanceColors

/**
 * A list row ([ListItem]), clickable when [onClick] is given.
 *
 * Signature: `EdListItem(title: String, subtitle: String? = null, leading: (@Composable () -> Unit)? = null,
 * trailing: (@Composable () -> Unit)? = null, onClick: (() -> Unit)? = null, modifier: Modifier = Modifier)`.
 */
@Composable
fun EdListItem(
    title: String,
    subtitle: String? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = subtitle?.let { { Text(it) } },
        leadingContent = leading,
        trailingContent = trailing,
        modifier = if (onClick != null) modifier.clickable(onClick = onClick) else modifier,
    )
}

/**
 * A small section title above a list part, with optional [trailing] content at the end.
 *
 * Signature: `SectionHeader(title: String, trailing: (@Composable () -> Unit)? = null)`.
 */
@Composable
fun SectionHeader(title: String, trailing: (@Composable () -> Unit)? = null) {
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary,
        )
        trailing?.invoke()
    }
}

/**
 * An amount formatted with [Money.format], coloured by [tone]: Owe/Owed use the balance palette,
 * Signed colours (and signs) the amount by its sign, Neutral keeps the text colour.
 * [amount] is a decimal string.
 *
 * Signature: `MoneyText(amount: String, currency: String, tone: MoneyTone = MoneyTone.Neutral,
 * style: TextStyle = LocalTextStyle.current)`.
 */
@Composable
fun MoneyText(
    amount: String,
    currency: String,
    tone: MoneyTone = MoneyTone.Neutral,
    style: TextStyle = LocalTextStyle.current,
) {
    val colors = MaterialTheme.balanceColors
    val color = when (tone) {
        MoneyTone.Neutral -> Color.Unspecified
        MoneyTone.Owe -> colors.owe
        MoneyTone.Owed -> colors.owed
        MoneyTone.Signed -> when {
            Money.isZero(amount) -> Color.Unspecified
            Money.isNegative(amount) -> colors.owe
            else -> colors.owed
        }
    }
    Text(
        Money.format(amount, currency, signed = tone == MoneyTone.Signed),
        style = style,
        color = color,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * A small pill with [label], tinted by [tone] (Owed/Owe from the balance palette).
 *
 * Signature: `StatusChip(label: String, tone: MoneyTone = MoneyTone.Neutral)`.
 */
@Composable
fun StatusChip(label: String, tone: MoneyTone = MoneyTone.Neutral) {
    val color = when (tone) {
        MoneyTone.Owe -> MaterialTheme.balanceColors.owe
        MoneyTone.Owed -> MaterialTheme.balanceColors.owed
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    Surface(shape = MaterialTheme.shapes.small, color = color.copy(alpha = 0.12f)) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = color,
        )
    }
}

/**
 * An expense row across groups: title, group, date and payer, the amount and the viewer's share.
 *
 * Signature: `ExpenseRow(expense: ExpenseDto, onClick: () -> Unit)`.
 */
@Composable
fun ExpenseRow(expense: ExpenseDto, onClick: () -> Unit) {
    EdListItem(
        title = expense.title,
        subtitle = listOfNotNull(
            expense.groupName,
            Dates.formatDate(expense.date),
            "paid by ${expense.paidBy.label}",
        ).filter { it.isNotBlank() }.joinToString(" · "),
        leading = { ParticipantAvatar(expense.paidBy) },
        trailing = {
            Column(horizontalAlignment = Alignment.End) {
                MoneyText(expense.amount, expense.currency)
                if (!Money.isZero(expense.myShare)) {
                    Text(
                        "your share ${Money.format(expense.myShare, expense.currency)}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
        onClick = onClick,
    )
}

/**
 * A confirmation dialog: [title], [body], a [confirmLabel] button (error-coloured when
 * [destructive]) and "Cancel".
 *
 * Signature: `ConfirmDialog(title: String, body: String, confirmLabel: String, destructive: Boolean = false,
 * onConfirm: () -> Unit, onDismiss: () -> Unit)`.
 */
@Composable
fun ConfirmDialog(
    title: String,
    body: String,
    confirmLabel: String,
    destructive: Boolean = false,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(body) },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(
                    confirmLabel,
                    color = if (destructive) MaterialTheme.colorScheme.error else Color.Unspecified,
                )
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletons.cancelLabel) },
    )
}
