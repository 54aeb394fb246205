/*
 * Supplies fixed Compose content for a friend detail screen: an overflow menu icon, menu and
 * button labels, a red "Remove friend" label and icon-plus-text rows for action buttons. Each
 * lambda is created once when the object initializes, so every caller receives the same instance
 * rather than a new one per recomposition. Internal lambdas are read directly, while private ones
 * are reachable only through the public getters at the end. Lambdas typed with RowScope must be
 * invoked inside a Row, such as a button's content slot.
 */
package com.peldafen.expensedivider.ui.friends

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds no mutable state; every property is read-only and set once at initialization.
 */
object ComposableSingletonsFriendDetailScreenKt {
  internal val lambda1868886070: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.MoreVert, contentDescription = "More options"
    )
  }

  private val lambda786018977: @Composable () -> Unit = {
    Text(text = "Add to a group")
  }

  /**
   * The error color is read from MaterialTheme at composition time, so it follows whichever theme
   * wraps the caller.
   */
  internal val lambda1075216918: @Composable () -> Unit = {
    Text(
        text = "Remove friend",
        color = MaterialTheme.colorScheme.error
    )
  }

  private val lambda1189676857: @Composable () -> Unit = {
    Text(text = "Add expense")
  }

  /**
   * A null content description makes accessibility services treat this icon as decorative and skip
   * it.
   */
  internal val lambda320344968: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Add, contentDescription = null
    )
  }

  /**
   * Lays out an 18dp icon, a 4dp gap and the label left to right inside the surrounding Row;
   * lambda766098881 below uses the same layout.
   */
  private val lambda635535043: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Add,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(text = "Add expense")
  }

  private val lambda766098881: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Payment,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(text = "Settle up")
  }

  internal val lambda292681475: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.GroupAdd, contentDescription = "Add to group"
    )
  }

  /**
   * At 16dp this is smaller than the 18dp button icons, and its content description lets screen
   * readers announce it.
   */
  private val lambda525156294: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ContentCopy,
        contentDescription = "Copy",
        modifier = Modifier.size(16.dp)
    )
  }

  internal val lambda1475080696: @Composable RowScope.() -> Unit = {
    Text(text = "Pay via UPI app")
  }

  /**
   * Emits nothing when invoked, so any slot given this lambda draws no UI.
   */
  internal val lambda981233589: @Composable () -> Unit = {
  }

  private val lambda1501272012: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }

  /**
   * The JvmName annotation gives the JVM getter method the hyphenated name shown, while Kotlin
   * callers still use the property name; each getter below only returns its private lambda.
   */
  public val getLambda786018977: @Composable () -> Unit
    @JvmName(name = "getLambda-786018977")
    get() {
      return lambda786018977
    }


  public val getLambda1189676857: @Composable () -> Unit
    @JvmName(name = "getLambda-1189676857")
    get() {
      return lambda1189676857
    }


  public val getLambda635535043: @Composable RowScope.() -> Unit
    @JvmName(name = "getLambda-635535043")
    get() {
      return lambda635535043
    }


  public val getLambda766098881: @Composable RowScope.() -> Unit
    @JvmName(name = "getLambda-766098881")
    get() {
      return lambda766098881
    }


  public val getLambda525156294: @Composable () -> Unit
    @JvmName(name = "getLambda-525156294")
    get() {
      return lambda525156294
    }


  public val getLambda1501272012: @Composable RowScope.() -> Unit
    @JvmName(name = "getLambda-1501272012")
    get() {
      return lambda1501272012
    }


}
