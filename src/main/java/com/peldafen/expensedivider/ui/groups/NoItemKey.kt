/*
 * Returns null for every item, so one stateless instance serves all callers.
 */
package com.peldafen.expensedivider.ui.groups

// Content type used when no content type is given: always null.
object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
