/*
 * Serializable group preview; absent keys fall back to null, empty text or zero.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PreviewGroupDto(
    val id: Long? = null,
    val name: String = "",
    val icon: String? = null,
    val memberCount: Int = 0
)
