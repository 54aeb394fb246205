/*
 * Shows one group: a header with the viewer's balance, then a paged list of the group's expenses,
 * plus menu actions to manage or leave the group. GroupDetailScreen reads all of its data from a
 * GroupDetailViewModel as lifecycle-aware state flows and passes that data down to GroupHeader and
 * GroupExpenseRow. User actions go back up as view-model calls (refresh, load, loadMore, leave,
 * deleteGroup) or as navigation to routes built from the group id. The view model reports one-off
 * outcomes through two flows: message, shown as a snackbar and then consumed, and closed, which
 * pops this screen off the back stack.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.ui.Routes
import com.peldafen.expensedivider.ui.common.AsyncContent
import com.peldafen.expensedivider.ui.common.ConfirmDialog
import com.peldafen.expensedivider.ui.common.EdListItem
import com.peldafen.expensedivider.ui.common.EdPullRefresh
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.EmptyState
import com.peldafen.expensedivider.ui.common.GroupMark
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.common.MoneyText
import com.peldafen.expensedivider.ui.common.MoneyTone
import com.peldafen.expensedivider.ui.common.ParticipantAvatar
import com.peldafen.expensedivider.ui.common.RefreshOnReturn
import com.peldafen.expensedivider.ui.common.SectionHeader
import com.peldafen.expensedivider.ui.common.dataOrNull
import com.peldafen.expensedivider.ui.common.loadMoreRow
import com.peldafen.expensedivider.ui.theme.balanceColors
import kotlinx.coroutines.launch

// Group overview: a header with the viewer's own balance, followed by the group's expenses.
@Composable
fun GroupDetailScreen(groupId: Long, nav: NavHostController) {
    // The app container comes from a composition local and is captured by the factory below, so
    // the view model is built with the same dependencies as the rest of the UI.
    val container = LocalContainer.current
    // The key includes the group id, so each group gets its own view-model instance in the store.
    // Opening another group never reuses a model that was built for a different groupId.
    val vm: GroupDetailViewModel = viewModel(
        key = "group-$groupId",
        factory = object : ViewModelProvider.Factory {
            // The factory ignores modelClass and always builds a GroupDetailViewModel, so the cast
            // only holds because this call site asks for that exact type.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                GroupDetailViewModel(container, groupId) as T
        },
    )
    // Each flow is collected only while the lifecycle is at least started, so updates arriving in
    // the background do not recompose the screen.
    val group by vm.group.collectAsStateWithLifecycle()
    val expenses by vm.expenses.collectAsStateWithLifecycle()
    // A non-null next value means the server has more pages; it is turned into hasMore for the
    // load-more row further down.
    val expensesNext by vm.next.collectAsStateWithLifecycle()
    val loadingMore by vm.loadingMore.collectAsStateWithLifecycle()
    val isRefreshing by vm.isRefreshing.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    // Becomes true once leaving or deleting succeeds; the effect below reacts to it by navigating
    // back.
    val closed by vm.closed.collectAsStateWithLifecycle()

    // Remembered so that the same snackbar host survives recomposition; the message effect shows
    // its snackbar on this host.
    val snackbar = remember { SnackbarHostState() }
    // Leave runs in a coroutine from this scope, which is cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Menu and dialog flags are plain remember state, so they reset whenever the screen is
    // recreated rather than being restored.
    var menuOpen by remember { mutableStateOf(false) }
    var confirmLeave by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }

    // Reload whenever this screen comes back into focus.
    RefreshOnReturn(remember(vm) { { vm.refresh() } })

    // Once the group is closed (left or deleted), go back.
    LaunchedEffect(closed) { if (closed) nav.popBackStack() }
    // Restarts whenever message changes. showSnackbar suspends until the snackbar is dismissed or
    // times out, and only then is the message consumed, which stops it from showing again on
    // recomposition. If a new message arrives first, this effect is cancelled and the new one
    // shows in its place.
    LaunchedEffect(message) {
        // Copied into a local val because a delegated property cannot be smart-cast after the null
        // check.
        val m = message
        if (m != null) {
            snackbar.showSnackbar(m, duration = SnackbarDuration.Long)
            vm.consumeMessage()
        }
    }

    // g is null while the group is loading or has failed. In that case the title falls back to
    // "Group" and both the menu and the add button stay hidden, since their actions need a loaded
    // group.
    val g = group.dataOrNull()
    EdScreen(
        title = g?.name ?: "Group",
        onBack = { nav.popBackStack() },
        actions = {
            if (g != null) {
                // The Box anchors the dropdown to the icon button, so the menu opens next to it.
                Box {
                    IconButton(onClick = { menuOpen = true }) { Icon(Icons.Default.MoreVert, "More") }
                    // Every item sets menuOpen to false before acting; otherwise the menu would
                    // still be expanded when the user comes back from the next screen.
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        DropdownMenuItem(
                            text = { Text("Members") },
                            onClick = { menuOpen = false; nav.navigate(Routes.members(groupId)) },
                        )
                        DropdownMenuItem(
                            text = { Text("Payment history") },
                            onClick = { menuOpen = false; nav.navigate(Routes.settlements(groupId)) },
                        )
                        // Editing is offered only to admins, as reported by the server in isAdmin.
                        if (g.isAdmin) {
                            DropdownMenuItem(
                                text = { Text("Edit group") },
                                onClick = { menuOpen = false; nav.navigate(Routes.editGroup(groupId)) },
                            )
                        }
                        // Leaving only raises the confirmation flag; the view model is called from
                        // the dialog further down.
                        DropdownMenuItem(
                            text = { Text("Leave group") },
                            onClick = { menuOpen = false; confirmLeave = true },
                        )
                        if (g.isAdmin) {
                            DropdownMenuItem(
                                text = { Text("Delete group", color = MaterialTheme.balanceColors.owe) },
                                onClick = { menuOpen = false; confirmDelete = true },
                            )
                        }
                    }
                }
            }
        },
        fab = {
            if (g != null) {
                // Opens the add-expense route for this group. The refresh-on-return hook reloads
                // the list when the user comes back here.
                ExtendedFloatingActionButton(
                    onClick = { nav.navigate(Routes.addExpense(groupId)) },
                    icon = { Icon(Icons.Default.Add, null) },
                    text = { Text("Add expense") },
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        EdPullRefresh(
            refreshing = isRefreshing,
            onRefresh = remember(vm) { GroupPullRefresh(vm) },
            modifier = Modifier.fillMaxSize().padding(pad),
        ) {
            // AsyncContent shows loading and error states for the group. Retry calls vm.load(),
            // and the list below is composed only once the group has data.
            AsyncContent(state = group, onRetry = { vm.load() }) { grp ->
                LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 96.dp)) {
                    // The header is the first lazy item, so it scrolls together with the expenses.
                    item { GroupHeader(grp, nav, groupId) }

                    item {
                        SectionHeader(
                            title = "Expenses",
                            trailing = {
                                if (expenses.isNotEmpty()) {
                                    // Uses the server's expenseCount when it is present; otherwise
                                    // it counts the loaded rows. For example, with a null count
                                    // and 20 rows loaded so far, it shows "20 total" even if more
                                    // pages remain.
                                    Text(
                                        "${grp.expenseCount ?: expenses.size} total",
                                        Modifier.padding(end = 12.dp),
                                        MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            },
                        )
                    }

                    // The empty state depends only on the expense list, so the group header is
                    // still shown above it.
                    if (expenses.isEmpty()) {
                        item {
                            EmptyState(
                                emoji = "🧾",
                                title = "No expenses yet",
                                body = "Add what someone paid for and how to split it. Balances follow automatically.",
                                actionLabel = "Add the first expense",
                                onAction = { nav.navigate(Routes.addExpense(groupId)) },
                            )
                        }
                    } else {
                        // Keys carry an "expense-" prefix and the id, so they stay stable as pages
                        // append and cannot clash with keys of other items in this list.
                        items(expenses, key = { "expense-${it.id}" }) { e ->
                            GroupExpenseRow(e, onClick = { nav.navigate(Routes.expense(e.id)) })
                        }
                        // Given the LazyListScope, this adds a trailing row for the next page; it
                        // runs only while a next cursor exists.
                        loadMoreRow(
                            hasMore = expensesNext != null,
                            loading = loadingMore,
                            onLoadMore = vm::loadMore,
                        )
                    }
                }
            }
        }
    }

    // The dialogs are composed outside EdScreen and are shown on top of it. The flag is cleared
    // before the action starts, so the dialog closes at once.
    if (confirmLeave) {
        ConfirmDialog(
            title = "Leave this group?",
            body = "You can only leave once your balance here is settled. Expenses you added stay in the group.",
            confirmLabel = "Leave",
            destructive = true,
            onConfirm = { confirmLeave = false; scope.launch { leaveGroup(vm) } },
            onDismiss = { confirmLeave = false },
        )
    }
    // Unlike leave, deletion is called directly with no coroutine from this scope. The result
    // comes back through the closed and message flows.
    if (confirmDelete) {
        ConfirmDialog(
            title = "Delete this group?",
            body = "Every expense, payment and invitation in it is deleted for all members. This can't be undone.",
            confirmLabel = "Delete",
            destructive = true,
            onConfirm = { confirmDelete = false; vm.deleteGroup() },
            onDismiss = { confirmDelete = false },
        )
    }
}

/**
 * Renders the group's identity, its member line and the balance card. The card's wording, colours
 * and button order all depend on the sign of myNet.
 */
@Composable
private fun GroupHeader(g: GroupDto, nav: NavHostController, groupId: Long) {
    val container = LocalContainer.current
    Column(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Uses the uploaded image when hasImage is set, passing imageVersion along with the id
            // to build the model; otherwise it draws a GroupMark from the icon and name.
            if (g.hasImage) {
                AsyncImage(
                    model = container.groupImageUrl(g.id, g.imageVersion),
                    contentDescription = null,
                    modifier = Modifier.size(56.dp).clip(MaterialTheme.shapes.medium),
                    contentScale = ContentScale.Crop,
                )
            } else {
                GroupMark(g.icon, g.name, size = 56.dp)
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(g.name, style = MaterialTheme.typography.titleLarge)
                // Singular only for exactly one member, for example "1 member · USD" or "3 members
                // · USD".
                val membersLabel = "${g.memberCount} ${if (g.memberCount == 1) "member" else "members"} · ${g.currency}"
                // Null and zero are both treated as no pending invitations. A value of 2 gives "3
                // members · USD · 2 invited".
                val pending = g.pendingInvitations?.takeIf { it > 0 }
                Text(
                    if (pending != null) "$membersLabel · $pending invited" else membersLabel,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // Skips null and whitespace-only descriptions, together with their spacer, so no empty gap
        // is left.
        if (!g.description.isNullOrBlank()) {
            Spacer(Modifier.height(10.dp))
            Text(g.description, style = MaterialTheme.typography.bodyMedium)
        }

        Spacer(Modifier.height(16.dp))

        // Balance card: the viewer's net in this group and the group's total spend.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        ) {
            Column(Modifier.padding(16.dp)) {
                // Despite its name, this holds the full balance palette: owe is used for debts and
                // owed for credit and the settled state.
                val owed = MaterialTheme.balanceColors
                val net = g.myNet
                val zero = Money.isZero(net)
                val negative = Money.isNegative(net)

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "YOUR BALANCE",
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Zero is tested first, so a zero net never reaches the sign test. For a
                    // negative net such as -12.50, the pill reads "↓ You owe" with the formatted
                    // absolute value, 12.50; a positive net reads "↑ You lent" with the amount as
                    // it is.
                    val (label, color, bg) = when {
                        zero -> Triple("All settled up ✓", owed.owed, owed.owed.copy(alpha = 0.12f))
                        negative -> Triple(
                            "↓ You owe ${Money.format(Money.abs(net), g.currency)}",
                            owed.owe, owed.owe.copy(alpha = 0.12f),
                        )
                        else -> Triple(
                            "↑ You lent ${Money.format(net, g.currency)}",
                            owed.owed, owed.owed.copy(alpha = 0.12f),
                        )
                    }
                    // The pill background is the text colour at 12% alpha, so the background and
                    // label always share a hue.
                    Surface(shape = MaterialTheme.shapes.small, color = bg) {
                        Text(
                            label,
                            Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                            color = color,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }

                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            "Total group spend",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.height(2.dp))
                        // A missing total is shown as "0" in the group currency.
                        MoneyText(
                            g.totalExpenses ?: "0",
                            g.currency,
                            style = MaterialTheme.typography.titleLarge,
                        )
                    }
                    // The net column appears only when there is something to settle;
                    // MoneyTone.Signed lets MoneyText show the direction of the amount.
                    if (!zero) {
                        Column(horizontalAlignment = Alignment.End) {
                            Text(
                                if (negative) "Net you owe" else "Net you're owed",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            Spacer(Modifier.height(2.dp))
                            MoneyText(net, g.currency, tone = MoneyTone.Signed, style = MaterialTheme.typography.titleLarge)
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The two buttons swap emphasis. When settled, "See balances" is the filled
                    // button and recording a payment is secondary; otherwise "Settle" is filled
                    // and the detail view is secondary. Both branches lead to the same two routes.
                    if (zero) {
                        Button(
                            onClick = { nav.navigate(Routes.balances(groupId)) },
                            modifier = Modifier.weight(1f).heightIn(min = 44.dp),
                        ) { Text("See balances") }
                        OutlinedButton(
                            onClick = { nav.navigate(Routes.settle(groupId)) },
                            modifier = Modifier.weight(1f).heightIn(min = 44.dp),
                        ) { Text("Record payment") }
                    } else {
                        Button(
                            onClick = { nav.navigate(Routes.settle(groupId)) },
                            modifier = Modifier.weight(1f).heightIn(min = 44.dp),
                        ) { Text("Settle") }
                        OutlinedButton(
                            onClick = { nav.navigate(Routes.balances(groupId)) },
                            modifier = Modifier.weight(1f).heightIn(min = 44.dp),
                        ) { Text("See detail") }
                    }
                }
            }
        }
    }
}

/** Expense row in a group's list: amount paid, and the viewer's own share of it. */
@Composable
fun GroupExpenseRow(expense: ExpenseDto, onClick: () -> Unit) {
    // The subtitle combines the formatted expense date with the payer's label, and the payer's
    // avatar leads the row.
    EdListItem(
        title = expense.title,
        subtitle = "${Dates.formatDate(expense.date)} · paid by ${expense.paidBy.label}",
        leading = { ParticipantAvatar(expense.paidBy) },
        trailing = {
            Column(horizontalAlignment = Alignment.End) {
                // The amount uses the expense's own currency field, not the group currency.
                MoneyText(expense.amount, expense.currency)
                // The share line is hidden when the viewer's share is zero, so the row then shows
                // only the amount paid.
                if (!Money.isZero(expense.myShare)) {
                    Text(
                        "your share ${Money.format(expense.myShare, expense.currency)}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
        onClick = onClick,
    )
}
