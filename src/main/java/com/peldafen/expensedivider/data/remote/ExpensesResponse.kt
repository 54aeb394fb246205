/*
 * Serializable page of expense DTOs; missing fields decode to an empty list and null.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ExpensesResponse(
    val expenses: List<ExpenseDto> = emptyList(),
    val next: String? = null,
)
