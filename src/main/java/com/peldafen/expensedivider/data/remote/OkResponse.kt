package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/** Response body with optional result flags; absent flags default to false. */
@Serializable
data class OkResponse(
    val deleted: Boolean = false,
    val removed: Boolean = false,
    val revoked: Boolean = false,
    val declined: Boolean = false,
    val signedOut: Boolean = false,
    val groupDeleted: Boolean = false,
)
