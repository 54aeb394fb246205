/*
 * Describes one received group invitation as decoded from JSON.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/**
 * Only id is required, and any field left out of the payload takes its default.
 */
@Serializable
data class ReceivedInvitationDto(
    val id: Long,
    val group: PreviewGroupDto = PreviewGroupDto(),
    val invitedBy: ParticipantDto? = null,
    val createdAt: String? = null,
    val expiresAt: String? = null,
)
