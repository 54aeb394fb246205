/*
 * Requests the invitations for one id and returns the raw service response.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.InvitationsResponse
import retrofit2.Response

/**
 * The id is passed through unchecked.
 */
suspend fun invitationsCall(
    service: ApiService,
    id: Long,
): Response<ApiEnvelope<InvitationsResponse>> = service.invitations(id)
