package com.peldafen.expensedivider.ui.balance

internal class SettleScreenSettleScreenClosure1x1x9x1x3x1x1x1(private val receiver: SettleViewModel) : (Long) -> Unit {
    override fun invoke(paidBy: Long) = receiver.setPaidBy(paidBy)
}
