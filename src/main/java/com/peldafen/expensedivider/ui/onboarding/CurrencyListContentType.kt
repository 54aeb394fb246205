/*
 * Maps a list index to whatever contentType returns for the currency at that index in items.
 */
package com.peldafen.expensedivider.ui.onboarding

import com.peldafen.expensedivider.data.remote.CurrencyDto

class CurrencyListContentType(
    private val contentType: (item: CurrencyDto) -> Any?,
    private val items: List<CurrencyDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(
        items[index],
    )
}
