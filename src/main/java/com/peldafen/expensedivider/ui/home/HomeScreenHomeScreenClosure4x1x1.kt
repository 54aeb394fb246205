package com.peldafen.expensedivider.ui.home

internal class HomeScreenHomeScreenClosure4x1x1(private val viewModel: HomeViewModel) : () -> Unit {
  override operator fun invoke() {
    viewModel.pullRefresh()
  }
}
