/*
 * Holds one participant entry whose id, email, amount and percent are all optional.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/**
 * Keys missing from the input decode to null through the defaults.
 */
@Serializable
data class ParticipantInput(
    val userId: Long? = null,
    val email: String? = null,
    val amount: String? = null,
    val percent: String? = null,
)
