/*
 * Captures a group id and an optional before value, then requests that group's expenses when
 * invoked with an ApiService, returning the raw response.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.ExpensesResponse
import retrofit2.Response

internal class ExpensesCall(
    private val groupId: Long,
    private val before: String?,
) : suspend (ApiService) -> Response<ApiEnvelope<ExpensesResponse>> {
    override suspend fun invoke(service: ApiService): Response<ApiEnvelope<ExpensesResponse>> =
        service.expenses(groupId, before)
}
