package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

/** Remote representation of a settlement. */
@Serializable
data class SettlementDto(
    val id: Long,
    val groupId: Long = 0,
    val paidBy: ParticipantDto = ParticipantDto(),
    val paidTo: ParticipantDto = ParticipantDto(),
    val amount: String = "0",
    val currency: String = "INR",
    val status: String = "pending",
    val date: String = "",
    val note: String? = null,
    val createdBy: ParticipantDto? = null,
    val confirmedAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val canConfirm: Boolean = false,
    val canEdit: Boolean = false,
    val canCancel: Boolean = false,
)
