/*
 * Serializable balance totals with amounts kept as strings; absent fields decode as INR and "0".
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class TotalDto(
    val currency: String = "INR",
    val owedToYou: String = "0",
    val youOwe: String = "0",
    val net: String = "0"
)
