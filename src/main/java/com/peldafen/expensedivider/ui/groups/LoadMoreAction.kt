/*
 * Wraps the view model's loadMore call as a no-argument callback that asks for the next page.
 */
package com.peldafen.expensedivider.ui.groups

// Hoisted `LoadMoreAction` delegating to `viewModel.loadMore()` — pagination trigger for the expense list.
private class LoadMoreAction(private val viewModel: GroupDetailViewModel) : () -> Unit {
    override fun invoke() = viewModel.loadMore()
}
