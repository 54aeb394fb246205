package com.peldafen.expensedivider.ui.home

public object HomeScreenHomeScreenLambdaLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure36x35x34x33x32x1 : (Any?) -> Nothing? {
  override operator fun invoke(it: Any?): Nothing? = null
}
