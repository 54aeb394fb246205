/*
 * Wraps the view model so that calling it starts a pull refresh.
 */
package com.peldafen.expensedivider.ui.friends

private class PullRefreshAction(
    private val viewModel: FriendDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.pullRefresh()
    }
}
