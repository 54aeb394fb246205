/*
 * Turns a suspend Retrofit call that returns an ApiEnvelope into a Result, with every failure as
 * an ApiException. Error details come from the envelope first, then from the decoded error body,
 * then from the HTTP status. IOException becomes offline, and cancellation is rethrown.
 */
package com.peldafen.expensedivider.data.remote

import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import retrofit2.Response

/**
 * Runs a Retrofit call and unwraps the {ok,data}/error envelope into one Result. The given JSON
 * instance is used to decode the error body when the envelope is missing.
 */
suspend fun <T> safeCall(json: Json, call: suspend () -> Response<ApiEnvelope<T>>): Result<T> = try {
    val res = call()
    val env = res.body()
    // Success needs a 2xx status, a body, ok set to true and non-null data; ok with null data
    // still fails.
    if (res.isSuccessful && env != null && env.ok && env.data != null) {
        Result.success(env.data)
    } else {
        // Error bodies are decoded with JsonElement as the data type; any read or decode failure
        // becomes null, which falls back to the status mappings.
        val api = env?.error ?: runCatching {
            res.errorBody()?.string()?.let { json.decodeFromString(ApiEnvelope.serializer(JsonElement.serializer()), it).error }
        }.getOrNull()
        Result.failure(
            ApiException(
                code = api?.code ?: httpCode(res.code()),
                message = api?.message ?: httpMessage(res.code()),
                fields = api?.fields ?: emptyMap(),
                details = api?.details,
            )
        )
    }
} catch (e: IOException) {
    Result.failure(ApiException.offline())
} catch (e: CancellationException) {
    // Caught before the generic Exception branch so coroutine cancellation propagates instead of
    // becoming a failure.
    throw e
} catch (e: Exception) {
    Result.failure(ApiException("unexpected", e.message ?: "Something went wrong. Please try again."))
}

/**
 * Example: 503 falls in 500..599 and gives server_error; 418 gives http_418.
 */
private fun httpCode(status: Int) = when {
    status == 401 -> "unauthorized"
    status == 403 -> "forbidden"
    status == 404 -> "not_found"
    status == 429 -> "rate_limited"
    status in 500..599 -> "server_error"
    else -> "http_$status"
}

private fun httpMessage(status: Int) = when {
    status == 401 -> "Please sign in again"
    status == 403 -> "You don't have permission to do that"
    status == 404 -> "Not found"
    status == 429 -> "Too many requests — please try again in a moment"
    status in 500..599 -> "The server had a problem. Please try again."
    else -> "Something went wrong. Please try again."
}
