/*
 * Accepts a group invitation by passing its token straight to the service and returning the raw
 * Retrofit response to the caller.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.GroupResponse
import retrofit2.Response

internal suspend fun acceptInvitation(
    service: ApiService,
    token: String,
): Response<ApiEnvelope<GroupResponse>> = service.acceptInvitation(token)
