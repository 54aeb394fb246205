/*
 * Turns app-wide events into refreshes of one friend-detail view model, filtering group-scoped
 * events by the view model's groupId; it can be passed to any Flow<AppEvent> collect, which calls
 * emit once per event.
 */
package com.peldafen.expensedivider.ui.friends

import com.peldafen.expensedivider.AppEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * [FlowCollector] for [AppEvent]s that refreshes the [FriendDetailViewModel].
 *
 * - [AppEvent.SettlementChanged], [AppEvent.ExpenseChanged] and [AppEvent.GroupUpdated] refresh
 *   only when they concern the view model's group, or carry group id `0`.
 * - [AppEvent.RefreshRequested] always refreshes.
 */
internal class FriendDetailEventCollector(
    private val vm: FriendDetailViewModel,
) : FlowCollector<AppEvent> {
    override suspend fun emit(value: AppEvent) {
        // Group id 0L matches any view model. For example, with vm.groupId 5, ExpenseChanged with
        // id 7 is ignored, while id 5 or 0 triggers refresh.
        when (value) {
            is AppEvent.SettlementChanged ->
                if (value.groupId == vm.groupId || value.groupId == 0L) vm.refresh()
            is AppEvent.ExpenseChanged ->
                if (value.groupId == vm.groupId || value.groupId == 0L) vm.refresh()
            is AppEvent.GroupUpdated ->
                if (value.groupId == vm.groupId || value.groupId == 0L) vm.refresh()
            is AppEvent.RefreshRequested -> vm.refresh()
        }
    }
}
