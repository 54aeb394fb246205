package com.peldafen.expensedivider.ui.balance

internal class SettleSetPaidBy(private val receiver: SettleViewModel) : (Long) -> Unit {
    override fun invoke(paidBy: Long) = receiver.setPaidBy(paidBy)
}
