/*
 * Models an invitation record for kotlinx serialization.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/**
 * Only id is required, and missing fields decode to their defaults, such as status "pending".
 */
@Serializable
data class InvitationDto(
    val id: Long,
    val email: String = "",
    val status: String = "pending",
    val invitedBy: ParticipantDto? = null,
    val createdAt: String? = null,
    val expiresAt: String? = null,
    val expenseCount: Int = 0,
)
