/*
 * Serializable update body whose username and defaultCurrency are each optional, defaulting to
 * null.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class UpdateMeRequest(
    val username: String? = null,
    val defaultCurrency: String? = null,
)
