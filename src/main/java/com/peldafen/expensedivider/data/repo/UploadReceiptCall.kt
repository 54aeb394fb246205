/*
 * Uploads receipt image bytes for an expense: the id and bytes are captured at construction, and
 * invoke wraps the bytes in a request body before calling the ApiService.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.ExpenseResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

internal class UploadReceiptCall(
    private val id: Long,
    private val jpeg: ByteArray,
) : suspend (ApiService) -> Response<ApiEnvelope<ExpenseResponse>> {
    override suspend fun invoke(service: ApiService): Response<ApiEnvelope<ExpenseResponse>> {
        // The media type is always image/jpeg; the bytes themselves are never checked to be a
        // JPEG.
        val body = jpeg.toRequestBody("image/jpeg".toMediaType())
        return service.uploadReceipt(id, body)
    }
}
