package com.peldafen.expensedivider.ui.home

public object GroupPickerNullContentType : (Any?) -> Nothing? {
  override operator fun invoke(it: Any?): Nothing? = null
}
