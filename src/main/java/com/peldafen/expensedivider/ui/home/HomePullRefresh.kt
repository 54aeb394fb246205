/*
 * Pull-to-refresh callback; each pull calls the view model's pullRefresh().
 */
package com.peldafen.expensedivider.ui.home

internal class HomePullRefresh(private val viewModel: HomeViewModel) : () -> Unit {
  override operator fun invoke() {
    viewModel.pullRefresh()
  }
}
