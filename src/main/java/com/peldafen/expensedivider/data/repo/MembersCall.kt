/*
 * Fetches the members listed under one id, returning the service's response as is.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.MembersResponse
import retrofit2.Response

/**
 * Error statuses are left for the caller to read.
 */
suspend fun membersCall(
    service: ApiService,
    id: Long,
): Response<ApiEnvelope<MembersResponse>> = service.members(id)
