/*
 * Draws one balances-list row per index: the participant's label, a status subtitle, and action
 * and detail slots built from the balance and the whole BalancesResponse. The current user id is
 * read from a State, so a change to it recomposes the rows.
 */
package com.peldafen.expensedivider.ui.balance

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.BalanceDto
import com.peldafen.expensedivider.data.remote.BalancesResponse
import com.peldafen.expensedivider.ui.common.EdListItem

// Item content of the balances list: one row per participant balance.
class BalancesListItemContent(
    private val items: List<BalanceDto>,
    private val myUserIdDelegate: State<Long>,
    private val response: BalancesResponse,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val b = items[index]
        val myUserId = myUserIdDelegate.value
        // A participant with a null id never gets the " (you)" suffix, even when the stored user
        // id is 0.
        EdListItem(
            // The current user's own row is marked with " (you)".
            title = b.participant.label + if (b.participant.id != null && b.participant.id == myUserId) " (you)" else "",
            subtitle = when {
                // The order of these checks matters. An invitee always shows the invite text, even
                // when it is not a member or its net is zero. A non-member shows "no longer in the
                // group" even when it is settled.
                b.participant.isInvitee -> "invited — waiting to join"
                !b.isMember -> "no longer in the group"
                Money.isZero(b.net) -> "settled up"
                else -> null
            },
            actions = { BalancesScreenBalancesScreenClosure3x2x2x1x1x5x1(b)() },
            detail = { BalancesScreenBalancesScreenClosure3x2x2x1x1x5x2(b, response)() },
        )
    }
}
