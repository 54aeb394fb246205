package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/** One participant's share of an expense; [percent] is set only for percentage splits. */
@Serializable
data class SplitDto(
    val participant: ParticipantDto = ParticipantDto(),
    val amount: String = "0",
    val percent: String? = null,
)
