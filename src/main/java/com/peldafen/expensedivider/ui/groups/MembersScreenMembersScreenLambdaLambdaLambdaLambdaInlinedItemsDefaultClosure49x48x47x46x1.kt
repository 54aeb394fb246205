package com.peldafen.expensedivider.ui.groups

object MembersScreenMembersScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure49x48x47x46x1 : (Any?) -> Void? {

    override fun invoke(item: Any?): Void? {
        return null
    }
}
