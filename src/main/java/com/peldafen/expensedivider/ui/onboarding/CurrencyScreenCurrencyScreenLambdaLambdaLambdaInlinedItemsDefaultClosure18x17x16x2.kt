package com.peldafen.expensedivider.ui.onboarding

import com.peldafen.expensedivider.data.remote.CurrencyDto

class CurrencyScreenCurrencyScreenLambdaLambdaLambdaInlinedItemsDefaultClosure18x17x16x2(
    private val key: (item: CurrencyDto) -> Any,
    private val items: List<CurrencyDto>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(
        items[index],
    )
}
