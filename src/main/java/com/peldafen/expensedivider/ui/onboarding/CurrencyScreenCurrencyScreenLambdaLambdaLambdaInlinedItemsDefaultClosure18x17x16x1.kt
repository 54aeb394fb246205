package com.peldafen.expensedivider.ui.onboarding

import com.peldafen.expensedivider.data.remote.CurrencyDto

object CurrencyScreenCurrencyScreenLambdaLambdaLambdaInlinedItemsDefaultClosure18x17x16x1 : (CurrencyDto) -> Any? {
    override fun invoke(item: CurrencyDto): Any? = null

}
