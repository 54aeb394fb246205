package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A failed API call, carrying a machine-readable [code], a human-readable [message], per-field
 * errors in [fields] and the raw error [details].
 */
class ApiException(
    val code: String,
    override val message: String,
    val fields: Map<String, String> = emptyMap(),
    /** Raw error details, decoded by [unsettledGroups]. */
    val details: JsonElement? = null,
) : Exception(message) {
    /** Auth is gone — sign the user out. */
    val isAuthLost: Boolean
        get() = code == "unauthorized" || code == "invalid_refresh_token" || code == "session_expired"

    val isOffline: Boolean
        get() = code == "offline"

    /**
     * The unsettled groups listed in [details], rendered as `"Name (net currency)"`.
     * Returns an empty list when [details] is absent or malformed.
     */
    fun unsettledGroups(): List<String> =
        runCatching {
            details?.jsonObject?.get("groups")?.jsonArray
                ?.map {
                    val obj = it.jsonObject
                    val name = obj["name"]?.jsonPrimitive?.content.orEmpty()
                    val net = obj["net"]?.jsonPrimitive?.content.orEmpty()
                    val currency = obj["currency"]?.jsonPrimitive?.content.orEmpty()
                    "$name ($net $currency)"
                } ?: emptyList()
        }.getOrDefault(emptyList())

    companion object {
        /** A network/transport failure. */
        fun offline() =
            ApiException(
                code = "offline",
                message = "No internet connection. Check your connection and try again.",
            )
    }
}
