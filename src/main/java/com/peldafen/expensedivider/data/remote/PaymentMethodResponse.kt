/*
 * Wraps one required PaymentMethodDto under the paymentMethod key of a serialized remote response.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodResponse(
    val paymentMethod: PaymentMethodDto,
)
