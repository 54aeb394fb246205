/*
 * Content-type function that returns null for any currency it gets.
 */
package com.peldafen.expensedivider.ui.onboarding

import com.peldafen.expensedivider.data.remote.CurrencyDto

object CurrencyListNullContentType : (CurrencyDto) -> Any? {
    override fun invoke(item: CurrencyDto): Any? = null

}
