/*
 * Renders one row of a lazy list of group balances. For a row index it picks the matching
 * BalanceDto, builds a headline that marks the current user, and picks a status subtitle. It then
 * hands a colored net-balance chip and the spent and incurred amounts to EdListItem. The class
 * implements Function4 so the lazy list can call it with the item scope, index, composer and
 * change flags. The row is redrawn when those flags or the user id State say something changed.
 */
package com.peldafen.expensedivider.ui.balance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Help
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.BalanceDto
import com.peldafen.expensedivider.data.remote.BalancesResponse
import com.peldafen.expensedivider.ui.common.EdListItem

internal class BalancesItemContent(
    private val items: List<BalanceDto>,
    private val myUserIdDelegate: State<Long>,
    private val response: BalancesResponse,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Each argument has its own bit slot in changed: the scope's bits are under mask 6 and the
     * index's under mask 0x30, and bit 0 forces the body to run.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Mark which of the scope and index arguments changed since the last composition
        var dirty = changed
        // A zero slot means the caller did not say whether scope changed, so the composer is
        // asked: 4 marks it changed and 2 unchanged, e.g. changed 0 with a stable scope gives
        // dirty 2.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // Same check for the index slot: 32 marks it changed and 16 unchanged, so a stable scope
        // and index give dirty 18.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when dirty masked by 0x93 equals 146, i.e. bits 0x80, 0x10 and
        // 0x2 are set and bit 0 is clear. With dirty 18 the mask gives 18, so the row runs.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // The index must lie within items, or get throws IndexOutOfBoundsException.
            val balance = items[index]
            composer.startReplaceGroup(-2123386571)
            sourceInformation(composer, "CN(balance)*251@11866L56,252@11959L677,242@11331L1328:BalancesScreen.kt#c2mnvi")
            // Reading the State value during composition makes this row recompose when the current
            // user id changes.
            val myUserId = myUserIdDelegate.value
            val who = balance.participant.label + (if (balance.participant.id == myUserId) " (you)" else "")
            // Order decides which text shows: an invitee gets the invitation text even if not a
            // member, and "settled up" shows only for members who are not invitees. Otherwise null
            // means no subtitle.
            val sub: String? = when {
                balance.participant.isInvitee -> "invited — waiting to join"
                !balance.isMember -> "no longer in the group"
                Money.isZero(balance.net) -> "settled up"
                else -> null
            }
            EdListItem(
                headline = who,
                supporting = sub,
                leading = @Composable {
                    AssistChip(
                        colors = AssistChipDefaults.assistChipColors(
                            containerColor = balanceColor(balance = balance),
                            labelColor = MaterialTheme.colorScheme.onSurface
                        ),
                        border = null,
                        onClick = {},
                        label = {
                            Text(text = balance.net.asBalance(), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.padding(start = 4.dp))
                        }
                    )
                },
                trailing = @Composable {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(horizontalAlignment = Alignment.End) {
                            Text(text = "spent " + balance.spent.asAmount(), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Text(text = "incurred " + balance.incurred.asAmount(), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        // The help icon appears only when firstLine returns non-null. Since
                        // response is shared by all rows, every row shows it or none does.
                        val summary = firstLine(response.explanation.name)
                        if (summary != null) IconButton(onClick = { }) { Icon(Icons.Filled.Help, "How this changed") }
                    }
                }
            )
            // This must pair with startReplaceGroup above. The return keeps skipToGroupEnd for the
            // skipped path only.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
