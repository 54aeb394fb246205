/*
 * Holds one payment method as a kotlinx.serialization record; every field has a default, so JSON
 * lacking any key still decodes.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/**
 * Timestamps stay plain strings and are not parsed here.
 */
@Serializable
data class PaymentMethodDto(
    val id: Long = 0,
    val type: String = "other",
    val displayName: String = "",
    val identifier: String? = null,

    val accountHolder: String? = null,
    val bankName: String? = null,
    val bankCode: String? = null,
    val instructions: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,

    val upiUri: String? = null
)
