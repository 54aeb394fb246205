package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/** One page of a group's settlements; [next] is the cursor for the following page, null on the last. */
@Serializable
data class SettlementsResponse(
    val settlements: List<SettlementDto> = emptyList(),
    val next: Long? = null,
)
