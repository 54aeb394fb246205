/*
 * Adds a user to a group by wrapping the user id in an AddMemberRequest body; the envelope carries
 * MembersResponse rather than group data.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.AddMemberRequest
import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.MembersResponse
import retrofit2.Response

internal suspend fun addMember(
    service: ApiService,
    id: Long,
    userId: Long,
): Response<ApiEnvelope<MembersResponse>> = service.addMember(id, AddMemberRequest(userId))
