/*
 * Draws one participant row in an expense split and keeps no state of its own. The caller supplies
 * whether the participant is included, the typed exact and percent text, and any computed share,
 * and it receives every change through the callbacks. The `splitType` string decides what follows
 * the name: a read-only share for "equal", an amount field for "exact", or a percent field with
 * the share beside it for any other value.
 */
package com.peldafen.expensedivider.ui.expense

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.ParticipantDto
import com.peldafen.expensedivider.ui.common.ParticipantAvatar
import com.peldafen.expensedivider.ui.common.MoneyText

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
