package com.peldafen.expensedivider.ui.balance

internal class SettleSetNote(private val receiver: SettleViewModel) : (String) -> Unit {
    override fun invoke(value: String) = receiver.setNote(value)
}
