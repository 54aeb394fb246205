/*
 * Describes a remote configuration payload decoded by kotlinx.serialization; each field has a
 * default that is used when its key is absent.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ConfigResponse(
    val apiVersion: Int = 1,
    val googleWebClientId: String = "",
    val currencies: List<CurrencyDto> = emptyList(),
    val inviteDays: Int = 14,
    val splitTypes: List<String> = listOf("equal", "exact", "percentage"),
)
