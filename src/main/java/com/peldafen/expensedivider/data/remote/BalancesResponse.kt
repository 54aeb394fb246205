/*
 * Serializable group balance summary with amounts kept as strings; every field has a default, so
 * absent keys decode as zero, "INR" or empty lists.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BalancesResponse(
    val groupId: Long = 0,
    val currency: String = "INR",
    val totalExpenses: String = "0",
    val myNet: String = "0",
    val balances: List<BalanceDto> = emptyList(),
    val debts: List<DebtDto> = emptyList(),
)
