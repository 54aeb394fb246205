/*
 * Models one decoded activity entry, which nests its group and an optional actor.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/**
 * Only id has no default, so input that lacks id fails to decode.
 */
@Serializable
data class ActivityDto(
    val id: Long,
    val type: String = "",
    val group: ActivityGroupDto = ActivityGroupDto(),
    val actor: ParticipantDto? = null,
    val isMine: Boolean = false,
    val referenceId: Long? = null,
    val summary: String = "",
    val createdAt: String? = null,
)
