package com.peldafen.expensedivider.ui.balance

internal class SettleSetAmount(private val receiver: SettleViewModel) : (String) -> Unit {
    override fun invoke(value: String) = receiver.setAmount(value)
}
