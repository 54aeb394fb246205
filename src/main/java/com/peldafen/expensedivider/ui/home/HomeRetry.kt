/*
 * Retry callback; each call reloads through the view model's load().
 */
package com.peldafen.expensedivider.ui.home

internal class HomeRetry(private val viewModel: HomeViewModel) : () -> Unit {
  override operator fun invoke() {
    viewModel.load()
  }
}
