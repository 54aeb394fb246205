/*
 * Exposes the ApiService user-search and payment-method endpoints as Result values. Each method
 * runs its request through the inherited call helper, then uses Result.map to pull the list or
 * single item out of the response wrapper, so failures pass through unchanged.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.PaymentMethodDto
import com.peldafen.expensedivider.data.remote.PaymentMethodRequest
import com.peldafen.expensedivider.data.remote.SearchUserDto
import kotlinx.serialization.json.Json

/** User search and the current user's payment methods. */
class UserRepository(api: ApiService, json: Json) : BaseRepository(api, json) {

    /**
     * groupId defaults to null and is passed to searchUsers as is.
     */
    suspend fun search(query: String, groupId: Long? = null): Result<List<SearchUserDto>> =
        call { searchUsers(query, groupId) }.map { it.users }

    suspend fun paymentMethods(): Result<List<PaymentMethodDto>> =
        call { paymentMethods() }.map { it.paymentMethods }

    suspend fun createPaymentMethod(body: PaymentMethodRequest): Result<PaymentMethodDto> =
        call { createPaymentMethod(body) }.map { it.paymentMethod }

    /**
     * Like create, but also sends the id of the method being changed.
     */
    suspend fun updatePaymentMethod(id: Long, body: PaymentMethodRequest): Result<PaymentMethodDto> =
        call { updatePaymentMethod(id, body) }.map { it.paymentMethod }

    /**
     * The response body is discarded, so success maps to Unit and a failure keeps its original
     * exception.
     */
    suspend fun deletePaymentMethod(id: Long): Result<Unit> =
        call { deletePaymentMethod(id) }.map { Unit }
}
