/*
 * Creates an invitation for one id by wrapping the email in a CreateInvitationRequest for the
 * service.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.CreateInvitationRequest
import com.peldafen.expensedivider.data.remote.CreateInvitationResponse
import retrofit2.Response

/**
 * The email is sent untrimmed and unvalidated.
 */
suspend fun inviteCall(
    service: ApiService,
    id: Long,
    email: String,
): Response<ApiEnvelope<CreateInvitationResponse>> =
    service.createInvitation(id, CreateInvitationRequest(email))
