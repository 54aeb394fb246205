/*
 * Uploads image bytes for one id, wrapping them in an OkHttp request body labelled image/jpeg
 * before calling the service.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.GroupResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * An empty array is still sent, as a zero-length body.
 */
suspend fun uploadImageCall(
    service: ApiService,
    id: Long,
    jpeg: ByteArray,
): Response<ApiEnvelope<GroupResponse>> =
    service.uploadGroupImage(id, jpeg.toRequestBody("image/jpeg".toMediaType()))
