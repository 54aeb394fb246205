/*
 * Wraps the detail view model's loadMore as a no-argument callback.
 */
package com.peldafen.expensedivider.ui.groups

internal class GroupLoadMore(
    private val viewModel: GroupDetailViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.loadMore()
}
