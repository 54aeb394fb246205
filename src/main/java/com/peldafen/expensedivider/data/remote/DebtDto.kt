/*
 * Debt from one participant to another; amount is text defaulting to "0", and payment methods may
 * be null.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DebtDto(
    val from: ParticipantDto,
    val to: ParticipantDto,
    val amount: String = "0",
    val paymentMethods: List<PaymentMethodDto>? = null,
)
