/*
 * Accepts an invitation already received, identified by its numeric id, and returns the raw
 * Retrofit response with a GroupResponse inside the envelope.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.GroupResponse
import retrofit2.Response

internal suspend fun acceptReceived(
    service: ApiService,
    invitationId: Long,
): Response<ApiEnvelope<GroupResponse>> = service.acceptReceivedInvitation(invitationId)
