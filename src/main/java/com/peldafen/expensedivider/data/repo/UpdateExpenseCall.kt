/*
 * Bundles an expense id with a caller-built ExpenseRequest and, when invoked with an ApiService,
 * sends both as an update, returning the raw Retrofit response.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.ExpenseRequest
import com.peldafen.expensedivider.data.remote.ExpenseResponse
import retrofit2.Response

internal class UpdateExpenseCall(
    private val id: Long,
    private val body: ExpenseRequest,
) : suspend (ApiService) -> Response<ApiEnvelope<ExpenseResponse>> {
    override suspend fun invoke(service: ApiService): Response<ApiEnvelope<ExpenseResponse>> =
        service.updateExpense(id, body)
}
