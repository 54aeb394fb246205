/*
 * Serializable balance for one participant, holding the net amount as text and a membership flag
 * that defaults to true.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BalanceDto(
    val participant: ParticipantDto,
    val net: String = "0",
    val isMember: Boolean = true,
)
