/*
 * The Home tab: totals per currency, the pending-invitations row, New group, recent groups and
 * recent expenses, with an Add expense button that opens a picker of friends and groups. The
 * fixed pieces come from ComposableSingletonsHomeScreen and the callbacks from the Home* classes.
 */
package com.peldafen.expensedivider.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.remote.DashboardResponse
import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.data.remote.TotalDto
import com.peldafen.expensedivider.ui.Routes
import com.peldafen.expensedivider.ui.common.AsyncContent
import com.peldafen.expensedivider.ui.common.Avatar
import com.peldafen.expensedivider.ui.common.EdListItem
import com.peldafen.expensedivider.ui.common.EdPullRefresh
import com.peldafen.expensedivider.ui.common.ExpenseRow
import com.peldafen.expensedivider.ui.common.GroupMark
import com.peldafen.expensedivider.ui.common.MoneyText
import com.peldafen.expensedivider.ui.common.MoneyTone
import com.peldafen.expensedivider.ui.common.RefreshOnReturn
import com.peldafen.expensedivider.ui.common.edViewModel
import com.peldafen.expensedivider.data.Money

/**
 * The Home tab. [nav] is the app's outer controller; [padding] is the bottom bar's; [onInvitations]
 * opens the Groups tab, where received invitations are answered.
 */
@Composable
fun HomeScreen(nav: NavHostController, padding: PaddingValues, onInvitations: () -> Unit = {}) {
    // The view model holds the dashboard state and the refresh flag. It also holds, separately,
    // the full group list that only the Add expense picker uses.
    val vm = edViewModel { HomeViewModel(it) }
    val state by vm.state.collectAsStateWithLifecycle()
    val isRefreshing by vm.isRefreshing.collectAsStateWithLifecycle()
    val allGroups by vm.groups.collectAsStateWithLifecycle()
    // Tracks whether the picker dialog is open. It is kept with remember, so it goes back to false
    // if this composition is recreated.
    var picking by remember { mutableStateOf(false) }
    // Both callbacks are remembered per view model, so the pull-refresh container and AsyncContent
    // get stable instances across recompositions.
    val onPullRefresh = remember(vm) { HomePullRefresh(vm) }
    val onRetry = remember(vm) { HomeRetry(vm) }
    RefreshOnReturn { vm.refresh() }

    // Padding the Scaffold by the bottom bar's padding keeps the content and the floating button
    // above the bar. The button calls vm.loadGroups() and then opens the picker. The dialog reads
    // allGroups, so it shows whatever that flow holds at each recomposition.
    Scaffold(
        modifier = Modifier.padding(bottom = padding.calculateBottomPadding()),
        topBar = ComposableSingletonsHomeScreen.topBar,
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = ComposableSingletonsHomeScreen.addExpenseLabel,
                icon = ComposableSingletonsHomeScreen.addExpenseIcon,
                onClick = {
                    vm.loadGroups()
                    picking = true
                },
            )
        },
    ) { inner ->
        EdPullRefresh(isRefreshing, onPullRefresh, Modifier.fillMaxSize().padding(inner)) {
            // The list leaves 96dp free at the bottom, so the last row can scroll out from under
            // the floating button.
            AsyncContent(state = state, onRetry = onRetry) { data ->
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 96.dp),
                ) {
                    homeItems(data, nav, onInvitations)
                }
            }
        }
    }

    // Each group lands in exactly one list: [direct] groups are friends and the rest are groups.
    // Picking closes the dialog and then navigates to add an expense for that group's id;
    // dismissing only closes it.
    if (picking) {
        GroupPickerDialog(
            friends = allGroups.filter { it.description == "[direct]" },
            groups = allGroups.filter { it.description != "[direct]" },
            onPick = { group ->
                picking = false
                nav.navigate(Routes.addExpense(group.id))
            },
            onDismiss = { picking = false },
        )
    }
}

/** The dashboard's rows: totals, invitations, New group, recent groups, recent expenses. */
private fun LazyListScope.homeItems(data: DashboardResponse, nav: NavHostController, onInvitations: () -> Unit) {
    // There is one card per currency, keyed total- plus the currency, for example total-EUR. Keys
    // must be unique in a LazyColumn, so each currency may appear only once. Prefixes such as
    // group- and expense- keep the keys of different sections apart.
    items(data.totals.size, key = { "total-${data.totals[it].currency}" }) { TotalCard(data.totals[it]) }
    // The row appears only for a positive count, and an s is added for every count but 1: 1 gives
    // 1 pending invitation and 3 gives 3 pending invitations. Tapping it calls onInvitations,
    // which does nothing by default.
    if (data.pendingInvitations > 0) {
        item(key = "invitations") {
            EdListItem(
                title = "${data.pendingInvitations} pending invitation" +
                    if (data.pendingInvitations == 1) "" else "s",
                subtitle = "Join the groups you were invited to",
                leading = ComposableSingletonsHomeScreen.invitationsEmoji,
                trailing = ComposableSingletonsHomeScreen.invitationsArrow,
                onClick = onInvitations,
            )
        }
    }
    // The New group button is always present, even when every other section is empty.
    item(key = "new-group") {
        OutlinedButton(
            onClick = { nav.navigate(Routes.CREATE_GROUP) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            content = ComposableSingletonsHomeScreen.newGroupContent,
        )
    }
    val groups = data.recentGroups
    if (groups.isNotEmpty()) {
        // The section header is added only when there are recent groups, and it has no key.
        item(content = ComposableSingletonsHomeScreen.recentGroupsHeader)
        // Rows are keyed group- plus the id, so group 12 becomes group-12 and keeps its item state
        // when the list reorders. Content types come from RecentGroupsNullContentType through
        // RecentGroupsContentType.
        items(
            count = groups.size,
            key = RecentGroupsKey(
                { g: GroupDto -> "group-${g.id}" },
                groups,
            ),
            contentType = RecentGroupsContentType(
                RecentGroupsNullContentType,
                groups,
            ),
        ) { index ->
            val item = groups[index]
            // remember keyed on nav and item keeps one HomeOpenGroup per row until either changes,
            // so GroupRow gets the same click callback across recompositions.
            GroupRow(item, remember(nav, item) { HomeOpenGroup(nav, item) })
        }
    }
    val expenses = data.recentExpenses
    if (expenses.isNotEmpty()) {
        item(content = ComposableSingletonsHomeScreen.recentExpensesHeader)
        // Expenses follow the same scheme: keys such as expense-5, and one remembered
        // HomeOpenExpense per row.
        items(
            count = expenses.size,
            key = RecentExpensesKey(
                { e: ExpenseDto -> "expense-${e.id}" },
                expenses,
            ),
            contentType = RecentExpensesContentType(
                RecentExpensesNullContentType,
                expenses,
            ),
        ) { index ->
            val item = expenses[index]
            ExpenseRow(item, remember(nav, item) { HomeOpenExpense(nav, item) })
        }
    }
}

/** One currency's totals: what I am owed, what I owe and the net. */
@Composable
private fun TotalCard(total: TotalDto) {
    // The net is shown large with the signed tone. The owed and owe amounts sit below it at
    // opposite edges because of SpaceBetween, each with its own tone.
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(
                "Overall · ${total.currency}",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(4.dp))
            MoneyText(total.net, total.currency, tone = MoneyTone.Signed, style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Column {
                    Text("You are owed", style = MaterialTheme.typography.bodySmall)
                    MoneyText(total.owedToYou, total.currency, tone = MoneyTone.Owed)
                }
                Column {
                    Text("You owe", style = MaterialTheme.typography.bodySmall)
                    MoneyText(total.youOwe, total.currency, tone = MoneyTone.Owe)
                }
            }
        }
    }
}

/** A group in a list: its mark, name, member count and my balance in it. */
@Composable
fun GroupRow(group: GroupDto, onClick: () -> Unit) {
    // The trailing slot shows settled up when Money.isZero reports a zero balance. Otherwise it
    // shows the signed amount in the group's own currency.
    EdListItem(
        title = group.name,
        subtitle = "${group.memberCount} members",
        leading = { GroupMark(icon = group.icon, name = group.name, size = 40.dp) },
        trailing = {
            if (Money.isZero(group.myNet)) {
                Text(
                    "settled up",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                MoneyText(group.myNet, group.currency, tone = MoneyTone.Signed)
            }
        },
        onClick = onClick,
    )
}

/** A 1-on-1 friend in the group picker. */
@Composable
internal fun FriendPickerRow(group: GroupDto, onClick: () -> Unit) {
    // Same row layout as FriendPickerItemContent: an avatar, the name and the fixed subtitle.
    EdListItem(
        title = group.name,
        subtitle = "Ungrouped 1-on-1",
        leading = { Avatar(name = group.name, size = 36.dp) },
        onClick = onClick,
    )
}

/** Asks where the new expense goes: a friend (a `[direct]` group) or a group. */
@Composable
private fun GroupPickerDialog(
    friends: List<GroupDto>,
    groups: List<GroupDto>,
    onPick: (GroupDto) -> Unit,
    onDismiss: () -> Unit,
) {
    // The row drawers are rebuilt only when their list or onPick changes; each row is drawn by
    // calling Item(index) on them.
    val friendRow = remember(friends, onPick) { FriendPickerRowItem(friends, onPick) }
    val groupRow = remember(groups, onPick) { GroupListItem(groups, onPick) }
    // The confirm button is empty, so choosing a row is the confirmation and Cancel is the only
    // button. The list is capped at 420dp tall and scrolls beyond that.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsHomeScreen.cancelLabel) },
        title = ComposableSingletonsHomeScreen.pickerTitle,
        text = {
            LazyColumn(Modifier.heightIn(max = 420.dp)) {
                // The empty message shows only when neither list has an entry.
                if (friends.isEmpty() && groups.isEmpty()) item(content = ComposableSingletonsHomeScreen.pickerEmptyMessage)
                if (friends.isNotEmpty()) {
                    item(content = ComposableSingletonsHomeScreen.friendsHeader)
                    // Friend keys use friend- and group keys use group-, so the two sections never
                    // share a key even if an id appeared in both.
                    items(
                        count = friends.size,
                        key = FriendPickerKey(
                            { "friend-${it.id}" },
                            friends,
                        ),
                        contentType = FriendPickerContentType(
                            FriendPickerNullContentType,
                            friends,
                        ),
                    ) { index -> with(friendRow) { Item(index) } }
                }
                if (groups.isNotEmpty()) {
                    item(content = ComposableSingletonsHomeScreen.groupsHeader)
                    // Groups come after the friends, each keyed group- plus its id and drawn
                    // through groupRow.
                    items(
                        count = groups.size,
                        key = GroupPickerKey(
                            { "group-${it.id}" },
                            groups,
                        ),
                        contentType = GroupPickerContentType(
                            GroupPickerNullContentType,
                            groups,
                        ),
                    ) { index -> with(groupRow) { Item(index) } }
                }
            }
        },
    )
}
