/*
 * Wraps a decoded member list; a missing members field decodes as an empty list.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MembersResponse(
    val members: List<MemberDto> = emptyList(),
)
