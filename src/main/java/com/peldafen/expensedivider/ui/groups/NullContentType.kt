/*
 * A content-type function that returns null for every item, whatever its argument.
 */
package com.peldafen.expensedivider.ui.groups

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
