package com.peldafen.expensedivider.ui.activity

/** Default content type for list items: none. */
object ActivityScreenActivityListJIwJxvALambdaLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure21x20x19x18x17x1 :
    (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
