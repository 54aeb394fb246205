package com.peldafen.expensedivider.ui.balance

internal class SettleScreenSettleScreenClosure1x1x9x1x3x1x9x1(private val receiver: SettleViewModel) : (String) -> Unit {
    override fun invoke(value: String) = receiver.setNote(value)
}
