/*
 * Serializable group-edit payload whose fields all default to null, so any subset can be supplied.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class UpdateGroupRequest(
    val name: String? = null,
    val description: String? = null,
    val icon: String? = null,
    val currency: String? = null
)
