/*
 * Picks at most one validation message or hint for the add-expense split from the split type, the
 * signed remainder still to assign in minor units and the percentage total in basis points.
 */
package com.peldafen.expensedivider.ui.expense

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldafen.expensedivider.data.Money

/**
 * Shows what is wrong with the split: nobody selected, an amount still left to assign or over
 * the total (exact), or percentages that don't add up to 100. Otherwise, for an equal split
 * between several people, shows a short hint.
 */
@Composable
private fun SplitSummary(
    splitType: String,
    currency: String,
    remainderMinor: Long,
    percentBasisPoints: Int,
    hasAmount: Boolean,
    selectedCount: Int,
) {
    // The first matching branch wins, so an empty selection is reported even before an amount is
    // entered, and without an amount nothing else is checked.
    val message: String? = when {
        selectedCount == 0 -> "Choose at least one person to split with."
        !hasAmount -> null
        splitType == "exact" && remainderMinor > 0L ->
            "${Money.format(Money.fromMinor(remainderMinor, currency), currency)} left to assign."
        // A negative remainder means the shares exceed the total, so it is negated before
        // formatting: -250 minor units shows as 250.
        splitType == "exact" && remainderMinor < 0L ->
            "${Money.format(Money.fromMinor(-remainderMinor, currency), currency)} over the total."
        // Basis points are hundredths of a percent, so 9,550 prints as 95.50. Each doubled percent
        // sign prints one literal percent sign.
        splitType == "percentage" && percentBasisPoints != 10_000 ->
            "The percentages add up to %.2f%% — they must add up to 100%%.".format(percentBasisPoints / 100.0)
        else -> null
    }
    when {
        message != null -> Surface(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            shape = MaterialTheme.shapes.small,
            color = MaterialTheme.colorScheme.errorContainer,
        ) {
            Text(
                message,
                modifier = Modifier.padding(10.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Reached only when no message was produced. Any other case, including an equal split for
        // one person, draws nothing.
        splitType == "equal" && hasAmount && selectedCount > 1 -> Text(
            "Split equally. Any leftover paise go to whoever paid.",
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
