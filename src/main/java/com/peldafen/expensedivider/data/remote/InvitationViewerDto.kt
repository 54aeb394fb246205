/*
 * Three viewer flags for an invitation, each false when missing from decoded input.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class InvitationViewerDto(
    val emailMatches: Boolean = false,
    val isMember: Boolean = false,
    val needsUsername: Boolean = false,
)
