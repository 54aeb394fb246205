/*
 * Sends a profile update when invoked with an ApiService; the username and default currency are
 * fixed at construction, and either may be null.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.MeResponse
import com.peldafen.expensedivider.data.remote.UpdateMeRequest
import retrofit2.Response

internal class UpdateMeCall(
    private val username: String?,
    private val defaultCurrency: String?,
) : suspend (ApiService) -> Response<ApiEnvelope<MeResponse>> {
    /**
     * Both nullable values go into UpdateMeRequest as given.
     */
    override suspend fun invoke(service: ApiService): Response<ApiEnvelope<MeResponse>> =
        service.updateMe(UpdateMeRequest(username, defaultCurrency))
}
