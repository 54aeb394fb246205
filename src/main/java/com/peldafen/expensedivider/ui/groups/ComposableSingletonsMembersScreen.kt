/*
 * Holds fixed composable content for the members screen's labels, section headers, icons and
 * button bodies. Each lambda is created once as a val of this object, so every reference returns
 * the same instance. The receiver type decides where each one fits: RowScope ones suit row-based
 * slots such as button content, LazyItemScope ones are list items, and plain ones suit untyped
 * slots such as labels.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peldafen.expensedivider.ui.common.SectionHeader

/**
 * Shared, state-free composable lambdas used by the members screen.
 */
object `ComposableSingletons$MembersScreenKt` {

    internal val `lambda$1519923122`: @Composable RowScope.() -> Unit = {
        Text("Remove")
    }

    internal val `lambda$_674285130`: @Composable () -> Unit = {
        Text("\u2709\ufe0f")
    }

    /**
     * AutoMirrored flips the arrow in right-to-left layouts, and the null description marks it as
     * decorative.
     */
    internal val `lambda$_1072997897`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowForward, null)
    }

    internal val `lambda$_900669992`: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Add someone with an account")
    }

    internal val `lambda$660003827`: @Composable () -> Unit = {
        Text("Username or email address")
    }

    internal val `lambda$1690678618`: @Composable RowScope.() -> Unit = {
        Text("Add")
    }

    /**
     * The muted onSurfaceVariant colour and small style are read from MaterialTheme at
     * composition, so they follow the active theme.
     */
    internal val `lambda$_19124485`: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Nobody found with that username or email. Invite them by Gmail below.",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }

    internal val `lambda$1550661594`: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Invite by Gmail")
    }

    internal val `lambda$_1423997077`: @Composable () -> Unit = {
        Text("Gmail address")
    }

    /**
     * The 8dp spacer separates the icon from the text; Share carries the meaning because the icon
     * has no description.
     */
    internal val `lambda$_1396984216`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Share, null)
        Spacer(Modifier.width(8.dp))
        Text("Share")
    }

    internal val `lambda$1345207929`: @Composable RowScope.() -> Unit = {
        Text("Done")
    }
}
