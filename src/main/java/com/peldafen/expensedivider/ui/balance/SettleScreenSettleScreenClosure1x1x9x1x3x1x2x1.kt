package com.peldafen.expensedivider.ui.balance

internal class SettleScreenSettleScreenClosure1x1x9x1x3x1x2x1(private val receiver: SettleViewModel) : (Long) -> Unit {
    override fun invoke(paidTo: Long) = receiver.setPaidTo(paidTo)
}
