/*
 * Calls the service's parameterless groups endpoint and returns the raw response; the caller
 * checks status and unwraps GroupsResponse from the envelope.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.GroupsResponse
import retrofit2.Response

internal suspend fun groups(service: ApiService): Response<ApiEnvelope<GroupsResponse>> = service.groups()
