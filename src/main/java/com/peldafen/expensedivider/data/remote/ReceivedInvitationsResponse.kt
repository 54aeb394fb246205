/*
 * Wraps received invitations; a missing key decodes as an empty list.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ReceivedInvitationsResponse(
    val invitations: List<ReceivedInvitationDto> = emptyList(),
)
