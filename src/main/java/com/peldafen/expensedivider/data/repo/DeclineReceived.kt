/*
 * Declines a received invitation by id; unlike accepting, the envelope holds only an OkResponse,
 * so no group data comes back.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.OkResponse
import retrofit2.Response

internal suspend fun declineReceived(
    service: ApiService,
    invitationId: Long,
): Response<ApiEnvelope<OkResponse>> = service.declineReceivedInvitation(invitationId)
