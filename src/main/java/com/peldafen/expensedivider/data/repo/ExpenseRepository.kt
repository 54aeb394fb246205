/*
 * Wraps the API service's expense endpoints in Result values through the inherited call helper and
 * unwraps the expense from each response. Each successful change emits an ExpenseChanged event for
 * the affected group; failures emit nothing.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.AppEvent
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.data.remote.ExpenseRequest
import com.peldafen.expensedivider.data.remote.ExpensesResponse
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * onEvent defaults to a no-op, so a repository built without it still works but reports no
 * changes.
 */
class ExpenseRepository(
    api: ApiService,
    json: Json,
    private val onEvent: (AppEvent) -> Unit = {},
) : BaseRepository(api, json) {

    suspend fun list(groupId: Long, before: String? = null): Result<ExpensesResponse> =
        call { expenses(groupId, before) }

    suspend fun expense(id: Long): Result<ExpenseDto> = call { expense(id) }.map { it.expense }

    suspend fun create(groupId: Long, body: ExpenseRequest): Result<ExpenseDto> =
        call { createExpense(groupId, body) }.map { it.expense }
            .onSuccess { onEvent(AppEvent.ExpenseChanged(groupId)) }

    // Update and both receipt calls take the group id from the returned expense, so the event
    // names the group the server reports.
    suspend fun update(id: Long, body: ExpenseRequest): Result<ExpenseDto> =
        call { updateExpense(id, body) }.map { it.expense }
            .onSuccess { onEvent(AppEvent.ExpenseChanged(it.groupId)) }

    // Delete gets no expense back, so the group id must come from the caller; omitting it emits
    // ExpenseChanged(0).
    suspend fun delete(id: Long, groupId: Long = 0): Result<Unit> =
        call { deleteExpense(id) }.map { }
            .onSuccess { onEvent(AppEvent.ExpenseChanged(groupId)) }

    suspend fun uploadReceipt(id: Long, jpeg: ByteArray): Result<ExpenseDto> =
        call {
            // The bytes are sent as-is, labelled image/jpeg.
            uploadReceipt(
                id,
                jpeg.toRequestBody("image/jpeg".toMediaType())
            )
        }.map { it.expense }
            .onSuccess { onEvent(AppEvent.ExpenseChanged(it.groupId)) }

    suspend fun deleteReceipt(id: Long): Result<ExpenseDto> =
        call { deleteReceipt(id) }.map { it.expense }
            .onSuccess { onEvent(AppEvent.ExpenseChanged(it.groupId)) }
}
