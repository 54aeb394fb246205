package com.peldafen.expensedivider.ui.home

internal object RecentExpensesNullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
