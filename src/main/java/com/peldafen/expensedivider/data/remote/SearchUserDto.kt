/*
 * Serializable user record where only id is required; every other field falls back to its default
 * when absent.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SearchUserDto(val id: Long, val username: String? = null, val name: String = "", val picture: String? = null, val isMe: Boolean = false, val isMember: Boolean = false)
