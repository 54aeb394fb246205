/*
 * Content-type function returning null for every item, whatever it is.
 */
package com.peldafen.expensedivider.ui.home

object FriendPickerNullContentType : (Any?) -> Nothing? {
  override operator fun invoke(it: Any?): Nothing? = null
}
