/*
 * Defers a payment-method update: the id and request body are captured now and sent only when the
 * value is invoked with an ApiService.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ApiEnvelope
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.PaymentMethodRequest
import com.peldafen.expensedivider.data.remote.PaymentMethodResponse
import retrofit2.Response

/** Sends the payment-method update for [id] with [body] through the given [ApiService]. */
internal class UpdatePaymentMethodCall(
    private val id: Long,
    private val body: PaymentMethodRequest,
) : suspend (ApiService) -> Response<ApiEnvelope<PaymentMethodResponse>> {
    /**
     * Passes the body unchanged and returns the raw response with its envelope unchecked.
     */
    override suspend fun invoke(service: ApiService): Response<ApiEnvelope<PaymentMethodResponse>> =
        service.updatePaymentMethod(id, body)
}
