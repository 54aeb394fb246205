/*
 * Wraps a list of GroupDto for kotlinx serialization; a missing groups key decodes as an empty
 * list.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GroupsResponse(val groups: List<GroupDto> = emptyList())
