/*
 * A serializable currency record holding its code, name, symbol and decimals value.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CurrencyDto(
    val code: String,
    val name: String,
    val symbol: String,
    val decimals: Int,
)
