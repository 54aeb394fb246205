package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/** Input shape for expense requests. */
@Serializable
data class ExpenseRequest(
    val title: String? = null,
    val amount: String? = null,
    val date: String? = null,
    val paidBy: Long? = null,
    val splitType: String? = null,
    val participants: List<ParticipantInput>? = null,
    val notes: String? = null,
)
