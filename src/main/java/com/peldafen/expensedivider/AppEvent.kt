/*
 * A closed set of events: a bare refresh request and three changes, each tagged with a group id.
 */
package com.peldafen.expensedivider

sealed interface AppEvent {
    data object RefreshRequested : AppEvent
    data class GroupUpdated(val groupId: Long) : AppEvent
    data class ExpenseChanged(val groupId: Long) : AppEvent
    data class SettlementChanged(val groupId: Long) : AppEvent
}
