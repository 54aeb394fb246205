/*
 * Serializable user record in which only id must be present.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/**
 * When a field is absent from the decoded input, its default is used: empty name and email, "INR"
 * currency, needsUsername false.
 */
@Serializable
data class UserDto(
    val id: Long,
    val username: String? = null,
    val name: String = "",
    val email: String = "",
    val picture: String? = null,
    val defaultCurrency: String = "INR",
    val needsUsername: Boolean = false,
    val createdAt: String? = null,
)
