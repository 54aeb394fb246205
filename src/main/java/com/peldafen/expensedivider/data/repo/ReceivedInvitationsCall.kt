/*
 * Asks the service for received invitations; unlike the per-id calls it takes no id, so which
 * invitations come back rests entirely with the service.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.ReceivedInvitationsResponse
import retrofit2.Response

suspend fun receivedInvitationsCall(
    service: ApiService,
): Response<ApiEnvelope<ReceivedInvitationsResponse>> = service.receivedInvitations()
