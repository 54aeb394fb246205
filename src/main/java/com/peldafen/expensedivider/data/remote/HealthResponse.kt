/*
 * Holds health status flags and a version number; any field missing from the payload decodes as
 * false or 0.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HealthResponse(
    val healthy: Boolean = false,
    val db: Boolean = false,
    val storage: Boolean = false,
    val google: Boolean = false,
    val version: Int = 0,
)
