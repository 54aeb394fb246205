/*
 * Forwards an invitation token to the service's preview request and returns the raw Retrofit
 * response unchanged.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.InvitationPreviewResponse
import retrofit2.Response

/**
 * Callers must read the HTTP status themselves.
 */
suspend fun invitationPreviewCall(
    service: ApiService,
    token: String,
): Response<ApiEnvelope<InvitationPreviewResponse>> = service.invitationPreview(token)
