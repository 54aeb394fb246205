/*
 * Wraps the preview under an invitation key that must be present, since it has no default.
 */
package com.peldafen.expensedivider.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class InvitationPreviewResponse(val invitation: InvitationPreviewDto)
