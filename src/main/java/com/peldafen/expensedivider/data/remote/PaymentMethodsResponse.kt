/*
 * Serializable wrapper for payment methods; an absent field decodes as an empty list.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodsResponse(
    val paymentMethods: List<PaymentMethodDto> = emptyList()
)
