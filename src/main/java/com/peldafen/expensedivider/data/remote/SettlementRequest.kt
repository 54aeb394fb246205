/*
 * Holds settlement fields for kotlinx serialization as one request object.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so any subset may be set.
 */
@Serializable
data class SettlementRequest(
    val paidBy: Long? = null,
    val paidTo: Long? = null,
    val amount: String? = null,
    val date: String? = null,
    val note: String? = null,
    val status: String? = null
)
