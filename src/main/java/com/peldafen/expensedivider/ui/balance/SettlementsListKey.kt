package com.peldafen.expensedivider.ui.balance

import com.peldafen.expensedivider.data.remote.SettlementDto

// Maps a list index to the key of the item at that index.
class SettlementsListKey(
    private val key: (SettlementDto) -> Any,
    private val items: List<SettlementDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
