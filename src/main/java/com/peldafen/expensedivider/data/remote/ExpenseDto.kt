/*
 * Holds one expense as JSON data through kotlinx.serialization, with its payer, its split entries
 * and the user's own share and net.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/**
 * Only id must appear when decoding; any other missing key takes its default, such as an empty
 * split list.
 */
@Serializable
data class ExpenseDto(
    val id: Long,
    val groupId: Long = 0L,
    val title: String = "",
    val amount: String = "0",          // decimal as string in JSON
    val currency: String = "INR",
    val date: String = "",
    val paidBy: ParticipantDto = ParticipantDto(),
    val splitType: String = "equal",
    val splits: List<SplitDto> = emptyList(),
    val notes: String? = null,
    val hasReceipt: Boolean = false,
    val myShare: String = "0",         // decimal as string
    val myNet: String = "0",           // decimal string
    val canEdit: Boolean = false,
    val createdBy: ParticipantDto? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val groupName: String? = null,
)
