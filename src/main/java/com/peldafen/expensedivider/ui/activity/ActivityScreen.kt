package com.peldafen.expensedivider.ui.activity

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.data.remote.ActivityDto
import com.peldafen.expensedivider.ui.Routes
import com.peldafen.expensedivider.ui.common.AsyncContent
import com.peldafen.expensedivider.ui.common.EdListItem
import com.peldafen.expensedivider.ui.common.EdPullRefresh
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.EmptyState
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.common.ParticipantAvatar
import com.peldafen.expensedivider.ui.common.RefreshOnReturn
import com.peldafen.expensedivider.ui.common.loadMoreRow

/**
 * Top-level Activity tab: paginated recent events across the user's groups. Tapping a row opens that
 * group.
 */
@Composable
fun ActivityScreen(nav: NavHostController, padding: PaddingValues) {
    val container = LocalContainer.current
    // viewModel() reuses an existing instance for this owner, so the factory runs only when none
    // exists yet.
    val vm: ActivityViewModel = androidx.lifecycle.viewmodel.compose.viewModel(
        factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because this factory ignores modelClass and always builds an
            // ActivityViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ActivityViewModel(container) as T
        },
    )
    // Only the bottom padding is passed on, so the last rows clear the bottom bar.
    ActivityList(
        vm = vm,
        title = "Activity",
        onBack = null,
        bottomPadding = padding.calculateBottomPadding(),
        onOpenGroup = { id -> nav.navigate(Routes.group(id)) },
    )
}

/**
 * Paginated activity list shared by the Activity tab and the group-scoped Activity tab. Each row shows
 * the actor avatar and event summary; [onOpenGroup] is invoked with the event's group id.
 */
@Composable
fun ActivityList(
    vm: ActivityViewModel,
    title: String,
    onBack: (() -> Unit)?,
    bottomPadding: Dp = 0.dp,
    onOpenGroup: (Long) -> Unit,
    showGroupName: Boolean = true,
) {
    // These flows are collected only while the lifecycle is at least STARTED.
    val state by vm.state.collectAsStateWithLifecycle()
    val next by vm.next.collectAsStateWithLifecycle()
    val loadingMore by vm.loadingMore.collectAsStateWithLifecycle()
    val isRefreshing by vm.isRefreshing.collectAsStateWithLifecycle()
    // Returning to the screen reloads silently; pull-to-refresh shows its indicator.
    RefreshOnReturn { vm.refresh() }
    EdScreen(title = title, onBack = onBack) { inner ->
        EdPullRefresh(isRefreshing, vm::pullRefresh, Modifier.fillMaxSize().padding(inner)) {
            AsyncContent(state = state, onRetry = { vm.load() }) { items ->
                if (items.isEmpty()) {
                    Box(Modifier.fillMaxSize()) {
                        EmptyState(emoji = "🕓", title = "Nothing here yet", body = "Expenses, payments and new members will show up here as they happen.")
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(bottom = bottomPadding + 16.dp),
                    ) {
                        // Rows are keyed by event id so they keep their identity across refresh
                        // and paging; two events with the same id would make LazyColumn throw.
                        items(items, key = { "activity-${it.id}" }) { item ->
                            ActivityRow(item, showGroupName) { onOpenGroup(item.group.id) }
                        }
                        // The footer is told more pages exist only while next is non-null.
                        loadMoreRow(next != null, loadingMore) { vm.loadMore() }
                    }
                }
            }
        }
    }
}

/**
 * One activity row. [showGroupName] appends the group name (Activity tab) but is off in a group's own
 * feed.
 */
@Composable
private fun ActivityRow(entry: ActivityDto, showGroupName: Boolean, onClick: () -> Unit) {
    val groupName = entry.group.name
    // Only non-null parts are joined, so a blank group name or an empty relative date leaves no
    // stray separator: "Trip" and "2h ago" give "Trip · 2h ago", and with both missing the result
    // is "" and no supporting line is shown.
    val meta = listOfNotNull(
        if (showGroupName && groupName.isNotBlank()) groupName else null,
        Dates.relative(entry.createdAt).ifEmpty { null },
    ).joinToString(" · ")
    EdListItem(
        title = entry.summary,
        subtitle = meta.ifBlank { null },
        leading = {
            entry.actor?.let { a -> ParticipantAvatar(a, size = 36.dp) }
        },
        onClick = onClick,
    )
}
