package com.peldafen.expensedivider.ui.home

// Turns a list index into the key of the item at that index.
public class HomeScreenHomeScreenLambdaLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure36x35x34x33x32x2<T>(
  private val key: (T) -> Any,
  private val items: List<T>,
) : (Int) -> Any {
  override operator fun invoke(index: Int): Any = key.invoke(items.get(index))
}
