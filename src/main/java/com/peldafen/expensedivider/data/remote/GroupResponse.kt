/*
 * Wraps a single GroupDto for kotlinx serialization; the group key has no default, so it is
 * required when decoding.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GroupResponse(val group: GroupDto)
