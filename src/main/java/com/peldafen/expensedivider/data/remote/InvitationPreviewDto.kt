/*
 * Serializable invitation preview in which every field has a default, so JSON that omits keys
 * still decodes.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class InvitationPreviewDto(
    val status: String = "pending",
    val group: PreviewGroupDto = PreviewGroupDto(),
    val invitedBy: ParticipantDto? = null,
    val emailHint: String = "",
    val expiresAt: String? = null,
    val viewer: InvitationViewerDto? = null,
) {
    /**
     * Declined invitations count as open just as pending ones do, and any other status string
     * makes this false.
     */
    val isOpen: Boolean get() = status == "pending" || status == "declined"
}
