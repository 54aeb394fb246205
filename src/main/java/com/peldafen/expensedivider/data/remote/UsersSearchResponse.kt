/*
 * Holds a user search reply; a missing users field decodes as an empty list.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class UsersSearchResponse(
    val users: List<SearchUserDto> = emptyList(),
)
