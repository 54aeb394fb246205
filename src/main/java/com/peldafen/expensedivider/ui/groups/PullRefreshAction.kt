/*
 * Wraps the group detail view model's pull-refresh call as a reusable no-argument callback.
 */
package com.peldafen.expensedivider.ui.groups

// Hoisted `PullRefreshAction` delegating to `viewModel.pullRefresh()` — pull-to-refresh on the group detail screen.
private class PullRefreshAction(private val viewModel: GroupDetailViewModel) : () -> Unit {
    override fun invoke() = viewModel.pullRefresh()
}
