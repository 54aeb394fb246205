package com.peldafen.expensedivider.ui.friends

// Default item key for the search results list: no explicit key.
object FriendsScreenAddFriendDialogLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure100x99x94x93x1 : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
