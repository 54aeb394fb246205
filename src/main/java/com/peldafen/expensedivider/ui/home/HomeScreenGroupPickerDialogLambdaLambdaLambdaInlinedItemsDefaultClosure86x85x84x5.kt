package com.peldafen.expensedivider.ui.home

public object HomeScreenGroupPickerDialogLambdaLambdaLambdaInlinedItemsDefaultClosure86x85x84x5 : (Any?) -> Nothing? {
  override operator fun invoke(it: Any?): Nothing? = null
}
