package com.peldafen.expensedivider.ui.balance

internal class SettleSetPaidTo(private val receiver: SettleViewModel) : (Long) -> Unit {
    override fun invoke(paidTo: Long) = receiver.setPaidTo(paidTo)
}
