/*
 * Holds fixed Compose UI pieces for the home screen, each stored once as a field of a single
 * object so every composition reuses the same lambda instead of building a new one. The pieces are
 * app bar titles, icons, button labels, list section headers and an empty-list message. Their
 * receiver types decide where they can go: plain lambdas fill ordinary slots, RowScope ones fill
 * row content, and LazyItemScope ones are lazy-list items.
 */
package com.peldafen.expensedivider.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peldafen.expensedivider.ui.common.SectionHeader

/** Composable content lambdas shared by the home screen. */
@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsHomeScreen {
    @JvmField
    val appTitle: @Composable (() -> Unit) = {
        Text("Expense Divider")
    }

    /**
     * The title slot reuses appTitle. It is read only when this lambda runs, so the order of the
     * two declarations does not matter.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @JvmField
    val topBar: @Composable (() -> Unit) = {
        TopAppBar(title = appTitle)
    }

    /**
     * The null content description marks the icon as decorative, so screen readers skip it and
     * rely on nearby text for a label.
     */
    @JvmField
    val addExpenseIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
        )
    }

    @JvmField
    val addExpenseLabel: @Composable (() -> Unit) = {
        Text("Add expense")
    }

    /**
     * The RowScope receiver lets this be passed as row-based content. The 8.dp spacer keeps the
     * icon and label from touching.
     */
    @JvmField
    val newGroupContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.Default.GroupAdd,
            contentDescription = null,
        )
        Spacer(Modifier.width(8.dp))
        Text("New group")
    }

    /**
     * The LazyItemScope receiver means this is passed directly as a lazy-list item rather than
     * called inside one.
     */
    @JvmField
    val recentGroupsHeader: @Composable (LazyItemScope.() -> Unit) = {
        SectionHeader("Recent groups")
    }

    @JvmField
    val recentExpensesHeader: @Composable (LazyItemScope.() -> Unit) = {
        SectionHeader("Recent expenses")
    }

    @JvmField
    val invitationsEmoji: @Composable (() -> Unit) = {
        Text("✉️")
    }

    @JvmField
    val invitationsArrow: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null,
        )
    }

    @JvmField
    val cancelLabel: @Composable (RowScope.() -> Unit) = {
        Text("Cancel")
    }

    @JvmField
    val pickerTitle: @Composable (() -> Unit) = {
        Text("Add an expense to…")
    }

    @JvmField
    val friendsHeader: @Composable (LazyItemScope.() -> Unit) = {
        SectionHeader("With a friend")
    }

    @JvmField
    val groupsHeader: @Composable (LazyItemScope.() -> Unit) = {
        SectionHeader("In a group")
    }

    /**
     * Colour and text style come from MaterialTheme when this composes, so the message follows
     * whichever theme encloses the list.
     */
    @JvmField
    val pickerEmptyMessage: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "No groups or friends yet. Create a group or add friends first.",
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
