package com.peldafen.expensedivider.ui.friends

// Default content type for the search results list: none.
object AddFriendDialogNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
