/*
 * Content-type function that returns null for any item it gets.
 */
package com.peldafen.expensedivider.ui.home

internal object RecentExpensesNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
