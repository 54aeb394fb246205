package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The response envelope every API endpoint returns: `{"ok": true, "data": …}` on success,
 * `{"ok": false, "error": {…}}` on failure. Unwrapped by [safeCall].
 */
@Serializable
data class ApiEnvelope<T>(
    val ok: Boolean = false,
    val data: T? = null,
    val error: ApiError? = null,
)

/** The error part of [ApiEnvelope]: a machine-readable [code], a user-facing [message], per-field errors and raw details. */
@Serializable
data class ApiError(
    val code: String = "",
    val message: String = "",
    val fields: Map<String, String>? = null,
    val details: JsonElement? = null,
)
