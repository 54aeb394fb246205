/*
 * Deletes the group with the given id and returns the raw response, whose envelope holds an
 * OkResponse rather than group data.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.OkResponse
import retrofit2.Response

internal suspend fun delete(
    service: ApiService,
    id: Long,
): Response<ApiEnvelope<OkResponse>> = service.deleteGroup(id)
