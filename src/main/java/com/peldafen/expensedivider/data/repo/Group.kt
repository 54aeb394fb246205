/*
 * Fetches one group by id and returns the raw Retrofit response, leaving status checks and
 * envelope unwrapping to the caller.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.GroupResponse
import retrofit2.Response

internal suspend fun group(
    service: ApiService,
    id: Long,
): Response<ApiEnvelope<GroupResponse>> = service.group(id)
