package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.safeCall
import kotlinx.serialization.json.Json
import retrofit2.Response

/**
 * Common base for repositories: holds the [api] + [json] and exposes a one-liner
 * [call] helper that wraps [safeCall].
 */
abstract class BaseRepository(
    protected val api: ApiService,
    private val json: Json,
) {
    /**
     * Executes [block] against the [ApiService] and unwraps via [safeCall]. Returns a [Result].
     */
    protected suspend fun <T> call(
        block: suspend ApiService.() -> Response<ApiEnvelope<T>>,
    ): Result<T> = safeCall(json) { block(api) }
}
