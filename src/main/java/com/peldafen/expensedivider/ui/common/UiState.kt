package com.peldafen.expensedivider.ui.common

/**
 * Generic screen state: loading, error or content.
 */
sealed interface UiState<out T> {
  /**
   * Nothing as the type argument lets Loading and Error stand for any UiState<T>.
   */
  data object Loading : UiState<Nothing>

  data class Success<T>(val data: T) : UiState<T>

  data class Error(val message: String) : UiState<Nothing>
}
