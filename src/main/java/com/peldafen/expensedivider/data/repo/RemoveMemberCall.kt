/*
 * Asks the service to remove userId under id and returns its OkResponse envelope unchanged.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.OkResponse
import retrofit2.Response

/**
 * Both ids are Long, so a swapped order still compiles.
 */
suspend fun removeMemberCall(
    service: ApiService,
    id: Long,
    userId: Long,
): Response<ApiEnvelope<OkResponse>> = service.removeMember(id, userId)
