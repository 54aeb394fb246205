/*
 * Keeps fixed composable lambdas in one object, each created once on first access and then reused
 * by every reference.
 */
package com.peldafen.expensedivider.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Composable lambdas shared by the common components (empty slots, icons and button labels). */
internal object ComposableSingletons {
  /**
   * The RowScope receiver lets it fill row-scoped slots such as button content.
   */
  val emptyRowContent: @Composable RowScope.() -> Unit = {}

  /**
   * Draws nothing, like B, C and D, which share this body and type.
   */
  val emptyContentA: @Composable () -> Unit = {}

  val emptyContentB: @Composable () -> Unit = {}

  val emptyContentC: @Composable () -> Unit = {}

  /**
   * The string is the icon's accessibility description; the auto-mirrored arrow flips in
   * right-to-left layouts.
   */
  val backIcon: @Composable () -> Unit = {
      Icon(
          Icons.AutoMirrored.Filled.ArrowBack,
          "Back",
      )
  }

  val tryAgainLabel: @Composable RowScope.() -> Unit = {
      Text(
          "Try again",
      )
  }

  val emptyContentD: @Composable () -> Unit = {}

  val cancelLabel: @Composable RowScope.() -> Unit = {
      Text(
          "Cancel",
      )
  }

  val showMoreLabel: @Composable RowScope.() -> Unit = {
      Text(
          "Show more",
      )
  }
}
