package com.peldafen.expensedivider.ui.friends

class FriendsScreenAddFriendDialogLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure100x99x94x93x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
