/*
 * Creates a group from a caller-built CreateGroupRequest, passed through unchanged, and returns
 * the raw Retrofit response with a GroupResponse inside the envelope.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import com.peldafen.expensedivider.data.remote.GroupResponse
import retrofit2.Response

internal suspend fun create(
    service: ApiService,
    body: CreateGroupRequest,
): Response<ApiEnvelope<GroupResponse>> = service.createGroup(body)
