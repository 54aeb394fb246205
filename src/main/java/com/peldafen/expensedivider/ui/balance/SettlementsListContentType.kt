package com.peldafen.expensedivider.ui.balance

import com.peldafen.expensedivider.data.remote.SettlementDto

class SettlementsListContentType(
    private val contentType: (SettlementDto) -> Any?,
    private val items: List<SettlementDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
