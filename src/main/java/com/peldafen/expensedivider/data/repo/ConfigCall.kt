/*
 * Holds the config request as a suspend function value; it is sent only when invoked with an
 * ApiService.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.ConfigResponse
import retrofit2.Response

internal class ConfigCall : suspend (ApiService) -> Response<ApiEnvelope<ConfigResponse>> {
    /**
     * Returns the raw response without checking the envelope.
     */
    override suspend fun invoke(service: ApiService): Response<ApiEnvelope<ConfigResponse>> =
        service.config()
}
