/*
 * Decoded dashboard payload; every field has a default, so absent JSON keys give empty lists or
 * zero invitations.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DashboardResponse(
    val totals: List<TotalDto> = emptyList(),
    val recentGroups: List<GroupDto> = emptyList(),
    val recentExpenses: List<ExpenseDto> = emptyList(),
    val pendingInvitations: Int = 0,
)
