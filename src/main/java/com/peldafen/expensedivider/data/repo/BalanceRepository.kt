/*
 * Wraps the group balance and settlement endpoints of the ApiService in Result values through the
 * inherited call helper; reads pass straight through, while writes unwrap the returned settlement
 * and report the affected group to the onEvent callback only after success.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.AppEvent
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.BalancesResponse
import com.peldafen.expensedivider.data.remote.SettlementDto
import com.peldafen.expensedivider.data.remote.SettlementRequest
import com.peldafen.expensedivider.data.remote.SettlementsResponse

import kotlinx.serialization.json.Json

/** Balances + settlements. Mutating settlements publishes [AppEvent.SettlementChanged]. */
class BalanceRepository(
    api: ApiService,
    json: Json,
    private val onEvent: (AppEvent) -> Unit = {},
) : BaseRepository(api, json) {

    suspend fun balances(groupId: Long): Result<BalancesResponse> =
        call { balances(groupId) }

    suspend fun settlements(groupId: Long, before: Long? = null): Result<SettlementsResponse> =
        call { settlements(groupId, before) }

    // The event uses the groupId passed in and fires only when the call succeeds; a failure comes
    // back unchanged with no event.
    suspend fun record(groupId: Long, body: SettlementRequest): Result<SettlementDto> =
        call { createSettlement(groupId, body) }.map { it.settlement }
            .also { it.onSuccess { onEvent(AppEvent.SettlementChanged(groupId)) } }

    // Only the settlement id is known here, so the event's group is taken from the returned
    // settlement's groupId.
    suspend fun update(id: Long, body: SettlementRequest): Result<SettlementDto> =
        call { updateSettlement(id, body) }.map { it.settlement }
            .also { it.onSuccess { dto -> onEvent(AppEvent.SettlementChanged(dto.groupId)) } }

    // Builds a request with only status given, so the change goes through update and publishes the
    // same SettlementChanged event on success.
    suspend fun setStatus(id: Long, status: String): Result<SettlementDto> =
        update(id, SettlementRequest(status = status))
}
