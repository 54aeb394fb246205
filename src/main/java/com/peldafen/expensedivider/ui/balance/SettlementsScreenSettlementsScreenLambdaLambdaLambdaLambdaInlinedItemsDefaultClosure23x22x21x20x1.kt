package com.peldafen.expensedivider.ui.balance

object SettlementsScreenSettlementsScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure23x22x21x20x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
