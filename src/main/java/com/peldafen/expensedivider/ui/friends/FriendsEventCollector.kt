/*
 * Refreshes the friends view model on every app event it receives and ignores the event's content.
 */
package com.peldafen.expensedivider.ui.friends

import com.peldafen.expensedivider.AppEvent

import kotlinx.coroutines.flow.FlowCollector

internal class FriendsEventCollector<T>(
    private val viewModel: FriendsViewModel,
) : FlowCollector<AppEvent> {
    override suspend fun emit(value: AppEvent) {
        viewModel.refresh()
    }
}
