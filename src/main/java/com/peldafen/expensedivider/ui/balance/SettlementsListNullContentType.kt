package com.peldafen.expensedivider.ui.balance

object SettlementsListNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
