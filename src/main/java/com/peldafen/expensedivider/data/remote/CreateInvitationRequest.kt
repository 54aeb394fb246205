/*
 * Serializable data holding only the email address for an invitation.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CreateInvitationRequest(val email: String)
