/*
 * Removes a group's image by group id; the envelope carries a GroupResponse, so callers receive
 * group data rather than a bare acknowledgement.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.GroupResponse
import retrofit2.Response

internal suspend fun deleteImage(
    service: ApiService,
    id: Long,
): Response<ApiEnvelope<GroupResponse>> = service.deleteGroupImage(id)
