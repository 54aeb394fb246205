package com.peldafen.expensedivider.ui.activity

/** Default content type for list items: none. */
object ActivityListNullContentType :
    (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
