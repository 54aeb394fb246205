package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

// ─────────────────────────────────────────────────────────
// AUTH MODELS
// ─────────────────────────────────────────────────────────

@Serializable
data class AuthResponse(
    val tokenType: String = "Bearer",
    val accessToken: String,
    val accessTokenExpiresAt: String? = null,
    val expiresIn: Long = 3600,
    val refreshToken: String,
    val refreshTokenExpiresAt: String? = null,
    val user: UserDto,
    val isNewUser: Boolean = false,
)
