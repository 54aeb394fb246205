package com.peldafen.expensedivider.ui.balance

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.peldafen.expensedivider.data.remote.SettlementDto

class SettlementsListItemContent(
    private val items: List<SettlementDto>,
    private val busy: State<Long?>,
    private val confirmAction: MutableState<Pair<SettlementDto, String>?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val s = items[index]
        val onStatus = remember(s) { { status: String -> confirmAction.value = s to status } }
        SettlementCard(
            settlement = s,
            busy = busy.value == s.id,
            onStatus = onStatus,
        )
    }
}
