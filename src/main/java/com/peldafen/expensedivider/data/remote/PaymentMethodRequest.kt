/*
 * Serializable request body of payment method fields, each an optional String defaulting to null
 * so callers may fill any subset.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodRequest(
    val type: String? = null,
    val displayName: String? = null,
    val identifier: String? = null,
    val accountHolder: String? = null,
    val bankName: String? = null,
    val bankCode: String? = null,
    val instructions: String? = null,
)
