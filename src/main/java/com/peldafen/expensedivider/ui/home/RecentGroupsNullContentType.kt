/*
 * Content-type function that returns null for any item it gets.
 */
package com.peldafen.expensedivider.ui.home

object RecentGroupsNullContentType : (Any?) -> Nothing? {
  override operator fun invoke(it: Any?): Nothing? = null
}
