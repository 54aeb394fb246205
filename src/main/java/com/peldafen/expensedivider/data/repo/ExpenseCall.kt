/*
 * Holds an expense id and, when invoked with an ApiService, fetches that single expense, returning
 * the raw Retrofit response with its envelope unparsed.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.ExpenseResponse
import retrofit2.Response

internal class ExpenseCall(
    private val id: Long,
) : suspend (ApiService) -> Response<ApiEnvelope<ExpenseResponse>> {
    override suspend fun invoke(service: ApiService): Response<ApiEnvelope<ExpenseResponse>> =
        service.expense(id)
}
