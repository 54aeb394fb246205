/*
 * Maps a list index to the key that key computes for the currency at that index in items.
 */
package com.peldafen.expensedivider.ui.onboarding

import com.peldafen.expensedivider.data.remote.CurrencyDto

class CurrencyListKey(
    private val key: (item: CurrencyDto) -> Any,
    private val items: List<CurrencyDto>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(
        items[index],
    )
}
