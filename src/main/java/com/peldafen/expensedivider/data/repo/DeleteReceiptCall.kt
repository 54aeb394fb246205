/*
 * Wraps a request to delete an expense's receipt as a suspend function value: the expense id is
 * fixed at construction, and the request runs only when an ApiService is passed in.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.ExpenseResponse
import retrofit2.Response

internal class DeleteReceiptCall(
    private val id: Long,
) : suspend (ApiService) -> Response<ApiEnvelope<ExpenseResponse>> {
    override suspend fun invoke(service: ApiService): Response<ApiEnvelope<ExpenseResponse>> =
        service.deleteReceipt(id)
}
