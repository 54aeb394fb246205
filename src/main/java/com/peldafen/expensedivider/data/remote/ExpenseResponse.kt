/*
 * Serializable wrapper holding one required ExpenseDto under the key "expense".
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ExpenseResponse(
    val expense: ExpenseDto,
)
