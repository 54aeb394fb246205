/*
 * Applies an UpdateGroupRequest to the group under one id and returns the service's GroupResponse
 * envelope, leaving the body untouched.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.GroupResponse
import com.peldafen.expensedivider.data.remote.UpdateGroupRequest
import retrofit2.Response

/**
 * The body is forwarded without any local checks.
 */
suspend fun updateCall(
    service: ApiService,
    id: Long,
    body: UpdateGroupRequest,
): Response<ApiEnvelope<GroupResponse>> = service.updateGroup(id, body)
