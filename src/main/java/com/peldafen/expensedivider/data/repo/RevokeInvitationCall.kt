/*
 * Revokes one invitation under an id by passing both ids straight to the service and returning its
 * OkResponse envelope.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.OkResponse
import retrofit2.Response

/**
 * Argument order must be id, then invitationId.
 */
suspend fun revokeInvitationCall(
    service: ApiService,
    id: Long,
    invitationId: Long,
): Response<ApiEnvelope<OkResponse>> = service.revokeInvitation(id, invitationId)
