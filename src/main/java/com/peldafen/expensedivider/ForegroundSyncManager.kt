/*
 * Calls onSync every 15 seconds in the given scope, from start until stop; a throwing sync is
 * caught and the loop keeps going.
 */
package com.peldafen.expensedivider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ForegroundSyncManager(
    private val scope: CoroutineScope,
    private val onSync: suspend () -> Unit,
) {
    private var job: Job? = null

    fun start() {
        // Repeated start calls do nothing while a loop is still running.
        if (job?.isActive == true) return
        job = scope.launch {
            while (isActive) {
                // The delay comes first, so the first sync runs 15 seconds after start.
                delay(15_000)
                runCatching { onSync() }
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
