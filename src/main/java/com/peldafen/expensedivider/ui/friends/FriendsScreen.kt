/*
 * The Friends tab: totals across friends, one row per friend (a `[direct]` group) with open and
 * remove actions, the remove confirmation and the add-friend dialog (search an account and add
 * it, or invite an email address). The callbacks are the Friends* classes and the list adapters
 * the Friend* and AddFriendDialog* classes.
 */
package com.peldafen.expensedivider.ui.friends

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.SearchUserDto
import com.peldafen.expensedivider.ui.Routes
import com.peldafen.expensedivider.ui.common.AsyncContent
import com.peldafen.expensedivider.ui.common.Avatar
import com.peldafen.expensedivider.ui.common.ConfirmDialog
import com.peldafen.expensedivider.ui.common.EdListItem
import com.peldafen.expensedivider.ui.common.EdPullRefresh
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.EmptyState
import com.peldafen.expensedivider.ui.common.MoneyText
import com.peldafen.expensedivider.ui.common.MoneyTone
import com.peldafen.expensedivider.ui.common.RefreshOnReturn
import com.peldafen.expensedivider.ui.common.edViewModel

/** The Friends tab. [nav] is the app's outer controller; [padding] is the bottom bar's. */
@Composable
fun FriendsScreen(nav: NavHostController, padding: PaddingValues) {
    val vm = edViewModel { FriendsViewModel(it) }
    val state by vm.state.collectAsStateWithLifecycle()
    val isRefreshing by vm.isRefreshing.collectAsStateWithLifecycle()
    val showAddDialog by vm.showAddDialog.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    val friendToDelete = remember { mutableStateOf<FriendsViewModel.FriendItem?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val openAdd = remember(vm) { FriendsToolbarOpenAddDialog(vm) }
    val openAddFromEmpty = remember(vm) { FriendsEmptyOpenAddDialog(vm) }
    val onPullRefresh = remember(vm) { FriendsPullRefresh(vm) }
    RefreshOnReturn { vm.refresh() }
    LaunchedEffect(message) {
        message?.let {
            snackbarHostState.showSnackbar(it)
            vm.consumeMessage()
        }
    }

    EdScreen(
        title = "Friends",
        actions = {
            IconButton(onClick = openAdd) { Icon(Icons.Default.PersonAdd, contentDescription = "Add friend") }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { inner ->
        EdPullRefresh(isRefreshing, onPullRefresh, Modifier.fillMaxSize().padding(inner)) {
            AsyncContent(state = state, onRetry = { vm.load() }) { data ->
                if (data.friends.isEmpty()) {
                    Box(Modifier.fillMaxSize()) {
                        EmptyState(
                            emoji = "👋",
                            title = "No friends yet",
                            body = "Add a friend to split expenses 1-on-1.",
                            actionLabel = "Add a friend",
                            onAction = openAddFromEmpty,
                        )
                    }
                } else {
                    val friends = data.friends
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = padding.calculateBottomPadding() + 16.dp),
                    ) {
                        item(key = "totals") { FriendsTotals(data) }
                        items(
                            count = friends.size,
                            key = FriendItemKeyAdapter({ "friend-${it.groupId}" }, friends),
                            contentType = FriendItemContentTypeAdapter(FriendsNullContentType, friends),
                        ) { index ->
                            val friend = friends[index]
                            val openFriend = remember(nav, friend) { FriendsOpenFriend(nav, friend) }
                            val askDelete = remember(friend) { FriendsAskRemove(friend, friendToDelete) }
                            FriendRow(friend = friend, onOpen = openFriend, onRequestDelete = askDelete)
                        }
                    }
                }
            }
        }
    }

    if (showAddDialog) AddFriendDialog(vm, nav)
    RemoveFriendDialog(friendToDelete, vm)
}

/** What all friends owe me and what I owe them. */
@Composable
private fun FriendsTotals(data: FriendsViewModel.Data) {
    Card(Modifier.fillMaxWidth().padding(16.dp)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            Column {
                Text("You are owed", style = MaterialTheme.typography.bodySmall)
                MoneyText(data.totalOwed, data.currency, tone = MoneyTone.Owed)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("You owe", style = MaterialTheme.typography.bodySmall)
                MoneyText(data.totalOwe, data.currency, tone = MoneyTone.Owe)
            }
        }
    }
}

/** One friend: avatar, name, username, the balance with them and a remove button. */
@Composable
fun FriendRow(friend: FriendsViewModel.FriendItem, onOpen: () -> Unit, onRequestDelete: () -> Unit) {
    EdListItem(
        title = friend.name,
        subtitle = friend.username?.let { if ("@" in it) it else "@$it" },
        leading = { Avatar(name = friend.name, pictureUrl = friend.picture, size = 40.dp) },
        trailing = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A positive net means the friend owes me.
                when {
                    Money.isZero(friend.net) -> Text(
                        "settled up",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Money.isNegative(friend.net) -> Column(horizontalAlignment = Alignment.End) {
                        Text("you owe", style = MaterialTheme.typography.labelSmall)
                        MoneyText(Money.abs(friend.net), friend.currency, tone = MoneyTone.Owe)
                    }
                    else -> Column(horizontalAlignment = Alignment.End) {
                        Text("owes you", style = MaterialTheme.typography.labelSmall)
                        MoneyText(friend.net, friend.currency, tone = MoneyTone.Owed)
                    }
                }
                IconButton(onClick = onRequestDelete) {
                    Icon(Icons.Default.Delete, contentDescription = "Remove ${friend.name}")
                }
            }
        },
        onClick = onOpen,
    )
}

/** Asks before removing the friend held in [friendToDelete]. */
@Composable
private fun RemoveFriendDialog(friendToDelete: MutableState<FriendsViewModel.FriendItem?>, vm: FriendsViewModel) {
    val friend = friendToDelete.value ?: return
    ConfirmDialog(
        title = "Remove ${friend.name}?",
        body = "This removes ${friend.name} from your friends and clears your 1-on-1 ledger. Shared groups stay as they are.",
        confirmLabel = "Remove",
        destructive = true,
        onConfirm = {
            friendToDelete.value = null
            vm.deleteFriend(friend.groupId)
        },
        onDismiss = { friendToDelete.value = null },
    )
}

/** Search an account to add, or invite the typed email address; both open the new friend. */
@Composable
private fun AddFriendDialog(vm: FriendsViewModel, nav: NavHostController) {
    val query by vm.searchQuery.collectAsStateWithLifecycle()
    // One read per composition, so the list's count and its row always see the same results.
    val results = vm.searchResults.collectAsStateWithLifecycle().value
    val isSearching by vm.isSearching.collectAsStateWithLifecycle()
    val creating by vm.creatingFriend.collectAsStateWithLifecycle()
    val onReady: (Long) -> Unit = { id -> nav.navigate(Routes.friend(id)) }
    val onAddUser: (SearchUserDto) -> Unit = { user -> vm.addFriend(user, onReady) }
    val row = remember(results, creating) {
        AddFriendDialogItemContent(results, creating, onAddUser)
    }
    AlertDialog(
        onDismissRequest = vm::closeAddDialog,
        confirmButton = {
            TextButton(
                onClick = { vm.inviteFriendByEmail(query, onReady) },
                enabled = !creating && "@" in query,
            ) { Text("Invite by email") }
        },
        dismissButton = { TextButton(onClick = vm::closeAddDialog) { Text("Cancel") } },
        title = { Text("Add a friend") },
        text = {
            Column {
                OutlinedTextField(
                    value = query,
                    onValueChange = vm::onSearchQueryChanged,
                    label = { Text("Name, username or email") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                if (isSearching || creating) LinearProgressIndicator(Modifier.fillMaxWidth())
                LazyColumn(Modifier.heightIn(max = 280.dp)) {
                    items(
                        count = results.size,
                        contentType = AddFriendDialogContentType(
                            AddFriendDialogNullContentType,
                            results,
                        ),
                    ) { index -> row(this, index) }
                }
            }
        },
    )
}
