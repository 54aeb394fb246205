/*
 * Serializable participant, a user or email invitee, with a derived display label and identity
 * key; defaults let absent JSON fields decode.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ParticipantDto(
    val type: String = "user",        // "user" | "invitee"
    val id: Long? = null,
    val username: String? = null,
    val name: String? = null,
    val picture: String? = null,
    val email: String? = null,
) {
    val isInvitee: Boolean get() = type == "invitee"
    /**
     * Picks the first non-null of name, email, username.
     */
    val label: String get() = name ?: email ?: username ?: "Member"

    /** Participant key: users by id, invitees by email. */
    val key: String get() = if (isInvitee) "e:${email ?: ""}" else "u:${id ?: 0}"
}
