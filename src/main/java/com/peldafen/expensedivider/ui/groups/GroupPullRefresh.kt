/*
 * Wraps the detail view model's pullRefresh as a no-argument callback.
 */
package com.peldafen.expensedivider.ui.groups

internal class GroupPullRefresh(
    private val viewModel: GroupDetailViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.pullRefresh()
}
