/*
 * Content-type function returning null for every item, whatever it is.
 */
package com.peldafen.expensedivider.ui.groups

object MembersListNullContentType : (Any?) -> Void? {

    override fun invoke(item: Any?): Void? {
        return null
    }
}
