/*
 * Wraps a list of invitations; a missing list decodes as empty.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class InvitationsResponse(
    val invitations: List<InvitationDto> = emptyList(),
)
