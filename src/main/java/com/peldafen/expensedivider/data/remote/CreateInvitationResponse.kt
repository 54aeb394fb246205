/*
 * Carries an invitation with its URL and share text; resent falls back to false when the
 * serialized input omits it.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CreateInvitationResponse(
    val invitation: InvitationDto,
    val url: String,
    val shareText: String,
    val resent: Boolean = false,
)
