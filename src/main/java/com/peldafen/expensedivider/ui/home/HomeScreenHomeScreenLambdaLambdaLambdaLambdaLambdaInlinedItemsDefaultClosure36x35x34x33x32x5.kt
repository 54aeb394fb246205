package com.peldafen.expensedivider.ui.home

internal object HomeScreenHomeScreenLambdaLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure36x35x34x33x32x5 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
