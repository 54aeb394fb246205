/*
 * Member record decoded from JSON, with defaults for absent fields, which can be narrowed to a
 * participant.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MemberDto(
    val type: String = "user",
    val id: Long = 0L,
    val username: String? = null,
    val name: String = "",
    val picture: String? = null,
    val role: String = "member",
    val joinedAt: String? = null,
    val net: String = "0",
    val email: String? = null,
) {
    val isAdmin: Boolean get() = role == "admin"

    /**
     * Drops role, joinedAt, net and email, and sets type to "user" whatever this member's own type
     * is.
     */
    fun asParticipant(): ParticipantDto =
        ParticipantDto(type = "user", id = id, username = username, name = name, picture = picture)
}
