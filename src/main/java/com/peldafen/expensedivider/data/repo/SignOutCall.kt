/*
 * Wraps the logout request as a suspend function value; it is sent only when invoked with an
 * ApiService and returns the raw response.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.OkResponse
import retrofit2.Response

internal class SignOutCall : suspend (ApiService) -> Response<ApiEnvelope<OkResponse>> {
    override suspend fun invoke(service: ApiService): Response<ApiEnvelope<OkResponse>> =
        service.logout()
}
