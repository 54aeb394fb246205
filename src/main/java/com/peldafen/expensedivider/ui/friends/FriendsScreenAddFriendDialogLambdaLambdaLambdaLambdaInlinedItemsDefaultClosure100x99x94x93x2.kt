package com.peldafen.expensedivider.ui.friends

class FriendsScreenAddFriendDialogLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure100x99x94x93x2(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}
