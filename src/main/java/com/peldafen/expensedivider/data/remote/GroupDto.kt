/*
 * Holds one group as decoded by kotlinx.serialization; every field except id has a default, so a
 * payload missing those keys still decodes, and amounts such as myNet stay strings.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GroupDto(
    val id: Long,
    val name: String = "",
    val description: String? = null,
    val icon: String? = null,
    val hasImage: Boolean = false,
    val imageVersion: String? = null,
    val currency: String = "INR",
    val myRole: String? = null,
    val memberCount: Int = 0,
    val myNet: String = "0",
    val createdBy: Long? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val lastActivityAt: String? = null,
    val members: List<MemberDto>? = null,
    val totalExpenses: String? = null,
    val expenseCount: Int? = null,
    val pendingInvitations: Int? = null
) {
    /**
     * Compares case-sensitively, so null or "Admin" yields false; having no backing field, it is
     * never serialized.
     */
    val isAdmin: Boolean get() = myRole == "admin"
}
