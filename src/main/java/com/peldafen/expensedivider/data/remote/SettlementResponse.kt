/*
 * Wraps a single SettlementDto under the settlement key when serialized.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SettlementResponse(val settlement: SettlementDto)
