/*
 * Serializable data for creating a group, handled by kotlinx.serialization.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/**
 * Only name is required; other fields default to null or an empty member list.
 */
@Serializable
data class CreateGroupRequest(
    val name: String,
    val description: String? = null,
    val icon: String? = null,
    val currency: String? = null,
    val memberIds: List<Long> = emptyList()
)
