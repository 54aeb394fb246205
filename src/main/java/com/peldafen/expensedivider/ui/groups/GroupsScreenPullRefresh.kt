/*
 * Wraps the view model's pull-to-refresh as a plain no-argument function object for the list.
 */
package com.peldafen.expensedivider.ui.groups

/** A pull-to-refresh callback for [GroupsScreen]'s list, calling [GroupsViewModel.pullRefresh]. */
internal class GroupsScreenPullRefresh(private val receiver: GroupsViewModel) : () -> Unit {
    override fun invoke() = receiver.pullRefresh()
}
