/*
 * Serializable sign-in request carrying an ID token; only idToken must be supplied, the other
 * fields have defaults.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GoogleSignInRequest(
    val idToken: String,
    val client: String = "app",
    val device: String? = null,
    val currency: String? = null,
)
