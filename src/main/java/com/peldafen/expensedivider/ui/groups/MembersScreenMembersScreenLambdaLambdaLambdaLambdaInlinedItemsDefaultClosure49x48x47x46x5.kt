package com.peldafen.expensedivider.ui.groups

object MembersScreenMembersScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure49x48x47x46x5 : (Any?) -> Void? {

    override fun invoke(item: Any?): Void? {
        return null
    }
}
