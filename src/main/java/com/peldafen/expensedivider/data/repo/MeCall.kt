/*
 * Wraps the me request as a suspend function value; it is sent only when invoked with an
 * ApiService, returning the raw response.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.MeResponse
import retrofit2.Response

internal class MeCall : suspend (ApiService) -> Response<ApiEnvelope<MeResponse>> {
    override suspend fun invoke(service: ApiService): Response<ApiEnvelope<MeResponse>> =
        service.me()
}
