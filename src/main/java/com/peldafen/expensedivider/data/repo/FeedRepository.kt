/*
 * Wraps the dashboard and activity API calls in Result values through the inherited call helper.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.data.remote.ActivityResponse
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.DashboardResponse
import kotlinx.serialization.json.Json

class FeedRepository(api: ApiService, json: Json) : BaseRepository(api, json) {
    suspend fun dashboard(): Result<DashboardResponse> = call { dashboard() }
    /**
     * Both filters default to null and are forwarded unchanged to the activity endpoint.
     */
    suspend fun activity(groupId: Long? = null, before: Long? = null): Result<ActivityResponse> = call { activity(groupId, before) }
}
