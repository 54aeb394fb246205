package com.peldafen.expensedivider.ui.friends

// Default content type for the search results list: none.
object AddFriendDialogNullContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
