/*
 * Shows one friend's direct ledger for a given group id: a balance header, action buttons, the
 * friend's payment methods and the list of shared expenses, plus dialogs for adding the friend to
 * another group or removing them. FriendDetailScreen gets a FriendDetailViewModel for that group
 * id, collects its flows, and passes plain values and callbacks down to private composables that
 * keep no state of their own. The balance arrives as a decimal string, myNet, and each consumer
 * parses it separately, treating an unparseable value as zero. User actions either navigate
 * through the NavHostController or call the ViewModel, whose results come back through the
 * collected flows and a one-shot snackbar message. Two top-level helpers send UPI values to the
 * system clipboard or to an external app.
 */
package com.peldafen.expensedivider.ui.friends

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.RequestQuote
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.data.remote.MemberDto
import com.peldafen.expensedivider.data.remote.PaymentMethodDto
import com.peldafen.expensedivider.ui.Routes
import com.peldafen.expensedivider.ui.common.AsyncContent
import com.peldafen.expensedivider.ui.common.Avatar
import com.peldafen.expensedivider.ui.common.ConfirmDialog
import com.peldafen.expensedivider.ui.common.EdPullRefresh
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.EmptyState
import com.peldafen.expensedivider.ui.common.ExpenseRow
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.common.RefreshOnReturn
import com.peldafen.expensedivider.ui.common.SectionHeader
import com.peldafen.expensedivider.ui.common.dataOrNull
import com.peldafen.expensedivider.ui.profile.paymentMethodSummary
import com.peldafen.expensedivider.ui.profile.paymentTypeLabel
import com.peldafen.expensedivider.ui.theme.balanceColors
import java.math.BigDecimal

/**
 * The groupId picks the ViewModel instance and is also the group passed to the add-expense and
 * settle routes. Navigation happens directly on nav, while every data change goes through the
 * ViewModel.
 */
@Composable
fun FriendDetailScreen(groupId: Long, nav: NavHostController) {
    // Because the key includes the group id, a different groupId in the same ViewModelStore gets
    // its own FriendDetailViewModel instead of reusing one built for another friend.
    val key = "friend-$groupId"
    // The container is read during composition and captured by the factory below, which only uses
    // it when no ViewModel exists yet for this key.
    val container = LocalContainer.current
    // The factory runs only the first time the key is requested from the store. Later
    // recompositions and configuration changes get the existing instance, so a new container or
    // groupId would not reach it under the same key.
    val model: FriendDetailViewModel = viewModel(
        key = key,
        factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because create ignores modelClass and always builds a
            // FriendDetailViewModel. This holds because the declared type of model asks for
            // exactly that class.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                FriendDetailViewModel(container, groupId) as T
        },
    )
    // Lifecycle-aware collection pauses while the screen is below STARTED, and the latest value is
    // picked up when it returns.
    val uiState by model.state.collectAsStateWithLifecycle()
    val isRefreshing by model.isRefreshing.collectAsStateWithLifecycle()
    // Dialog visibility and the in-progress flag live in the ViewModel, so unlike the remembered
    // flags below, an open add-to-group dialog survives a configuration change.
    val showAddToGroupDialog by model.showAddToGroupDialog.collectAsStateWithLifecycle()
    val addingToGroup by model.addingToGroup.collectAsStateWithLifecycle()
    // A non-null message means a snackbar is waiting to be shown.
    val message by model.message.collectAsStateWithLifecycle()

    // Remembered so the same host, with its queue of snackbars, is kept across recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    // Both flags use plain remember rather than rememberSaveable, so an open menu or remove dialog
    // closes after a configuration change.
    var menuExpanded by remember { mutableStateOf(false) }
    var showRemoveDialog by remember { mutableStateOf(false) }

    // Refreshing on return is a separate path from pull-to-refresh and from the retry button,
    // which calls load instead.
    RefreshOnReturn { model.refresh() }

    // Keyed on message, so a new message cancels the running effect and starts again. showSnackbar
    // suspends until the snackbar is dismissed or times out, and only then is consumeMessage
    // called. Emitting identical text without a change in between does not restart the effect.
    LaunchedEffect(message) {
        message?.let {
            snackbarHostState.showSnackbar(it)
            model.consumeMessage()
        }
    }

    // Falls back to "Friend" whenever dataOrNull gives null, for example while loading. This keeps
    // the title, the dialog title and the remove text filled in.
    val friend = uiState.dataOrNull()?.friend?.name ?: "Friend"

    EdScreen(
        title = friend,
        onBack = { nav.popBackStack() },
        actions = {
            Box {
                // The enclosing Box anchors the dropdown to this button's position.
                IconButton(onClick = { menuExpanded = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = "More")
                }
                DropdownMenu(
                    expanded = menuExpanded,
                    onDismissRequest = { menuExpanded = false },
                ) {
                    // The menu closes before the dialog opens, so both overlays are never shown
                    // together.
                    DropdownMenuItem(
                        text = { Text("Add to a group") },
                        onClick = {
                            menuExpanded = false
                            model.openAddToGroupDialog()
                        },
                    )
                    // This only sets a local flag. Nothing is deleted until the confirmation
                    // dialog's confirm action runs.
                    DropdownMenuItem(
                        text = { Text("Remove friend") },
                        onClick = {
                            menuExpanded = false
                            showRemoveDialog = true
                        },
                    )
                }
            }
        },
        fab = {
            androidx.compose.material3.ExtendedFloatingActionButton(
                text = { Text("Add expense") },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                onClick = { nav.navigate(Routes.addExpense(groupId)) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        EdPullRefresh(
            refreshing = isRefreshing,
            onRefresh = model::pullRefresh,
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // The content lambda runs only with unpacked data. The retry action calls load, not
            // refresh.
            AsyncContent(
                state = uiState,
                onRetry = { model.load() },
            ) { data ->
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 96.dp),
                ) {
                    item {
                        // myNet is passed as the raw string, and FriendHeader parses it itself.
                        FriendHeader(friend = data.friend, net = data.myNet, currency = data.currency)
                    }
                    item {
                        // For settling, myNet is parsed with zero as the fallback. A negative
                        // value passes the friend id as from, and a positive value passes it as
                        // to; the other side stays null. For example, "-250.00" gives from =
                        // friend id, to = null, amount = Money.abs("-250.00"). A net of "0" makes
                        // all three null.
                        FriendActionButtons(
                            onAddExpense = { nav.navigate(Routes.addExpense(groupId)) },
                            onSettle = {
                                // A negative net means you owe the friend; a positive one means the friend owes you.
                                val net = try { BigDecimal(data.myNet) } catch (e: Exception) { BigDecimal.ZERO }
                                val amount = if (net.compareTo(BigDecimal.ZERO) != 0) Money.abs(data.myNet) else null
                                val from = if (net < BigDecimal.ZERO) data.friend.id else null
                                val to = if (net > BigDecimal.ZERO) data.friend.id else null
                                nav.navigate(Routes.settle(groupId, from, to, amount))
                            },
                            onAddToGroup = model::openAddToGroupDialog,
                        )
                    }
                    item {
                        // Context-bound helpers are passed in as lambdas, so the card itself never
                        // touches Context.
                        HowToPayCard(
                            friendName = data.friend.name,
                            net = data.myNet,
                            currency = data.currency,
                            paymentMethods = data.paymentMethods,
                            onCopyUpi = { value -> copyToClipboard(context, value) },
                            onPayWithUpi = { uri -> openUpiIntent(context, uri) },
                        )
                    }
                    item {
                        // The count comes from data.expenses.size, the same list that feeds the
                        // rows below.
                        SectionHeader("1-on-1 Expenses (${data.expenses.size})")
                    }
                    // An empty list becomes a single EmptyState item whose action opens the same
                    // add-expense route as the FAB.
                    if (data.expenses.isEmpty()) {
                        item { EmptyState("🧾", "No direct expenses yet", "Split a dinner, cab, or quick bill directly with ${data.friend.name}.", "Add first expense", { nav.navigate(Routes.addExpense(groupId)) }) }
                    } else {
                        // Stable per-id keys let the lazy list keep item state when expenses
                        // reorder. The "expense-" prefix keeps these keys apart from any other
                        // keyed items.
                        items(data.expenses, key = { "expense-${it.id}" }) { expense ->
                            ExpenseRow(expense = expense, onClick = { nav.navigate(Routes.expense(expense.id)) })
                        }
                    }
                }
            }
        }
    }

    // The dialog is composed outside EdScreen so it draws over the whole screen. Whether it shows
    // is decided by the ViewModel flag.
    if (showAddToGroupDialog) {
        val data = uiState.dataOrNull()
        // Without loaded data the dialog gets an empty list and shows its no-groups text plus the
        // create button.
        val otherGroups = data?.otherGroups ?: emptyList()
        // Picking a group passes both its id and name to the model. Creating a new group closes
        // the dialog first, then navigates to the literal "group/new" route.
        AddToGroupDialog(
            friendName = friend,
            groups = otherGroups,
            loading = addingToGroup,
            onPick = { target -> model.addFriendToGroup(target.id, target.name) },
            onCreateNew = {
                model.closeAddToGroupDialog()
                nav.navigate("group/new")
            },
            onDismiss = { model.closeAddToGroupDialog() },
        )
    }

    // Confirm hides the dialog before calling deleteFriend. The back-stack pop is passed as a
    // callback, so the screen is left only when the model invokes it, not right away.
    if (showRemoveDialog) {
        ConfirmDialog(
            title = "Remove $friend?",
            body = "This will remove $friend from your direct friends and clear your 1-on-1 ungrouped ledger. Shared multi-person groups remain unaffected.",
            confirmLabel = "Remove friend",
            destructive = true,
            onConfirm = {
                showRemoveDialog = false
                model.deleteFriend { nav.popBackStack() }
            },
            onDismiss = { showRemoveDialog = false },
        )
    }
}

/**
 * Shows the avatar, name, optional username and a pill with the balance status. A net that cannot
 * be parsed is treated as zero and shown as settled.
 */
@Composable
private fun FriendHeader(friend: MemberDto, net: String, currency: String) {
    val colors = MaterialTheme.balanceColors
    val value = try { BigDecimal(net) } catch (e: Exception) { BigDecimal.ZERO }
    // compareTo ignores scale, so "0.00" and "0" both count as settled, where equals would treat
    // them as different.
    val isSettled = value.compareTo(BigDecimal.ZERO) == 0
    // A negative value selects the "You owe" label in the owe colour. A positive value falls
    // through to "You lent".
    val owes = value < BigDecimal.ZERO
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Avatar(name = friend.name, pictureUrl = friend.picture, size = 64.dp)
            Spacer(Modifier.height(12.dp))
            Text(
                text = friend.name,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            // The row appears only when username is non-null. A blank username still renders a
            // lone "@".
            friend.username?.let {
                Text(
                    text = "@$it",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(16.dp))
            // Worked cases: "-40" gives "You owe" with Money.format(Money.abs("-40"), currency) in
            // the owe colour. "15.5" gives "You lent" with the raw string formatted. "abc" parses
            // to zero and shows the settled text. Both settled and lent use the owed colour.
            val (label, textColor, backgroundColor) = when {
                // Each background is its text colour at 12% alpha, giving a tinted pill behind the
                // label.
                isSettled -> Triple("All settled up ✓", colors.owed, colors.owed.copy(alpha = 0.12f))
                owes -> Triple("You owe ${Money.format(Money.abs(net), currency)}", colors.owe, colors.owe.copy(alpha = 0.12f))
                else -> Triple("You lent ${Money.format(net, currency)}", colors.owed, colors.owed.copy(alpha = 0.12f))
            }
            Surface(
                shape = RoundedCornerShape(24.dp),
                color = backgroundColor,
            ) {
                Text(
                    text = label,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = textColor,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * A stateless row of three buttons, each forwarding straight to its callback.
 */
@Composable
private fun FriendActionButtons(
    onAddExpense: () -> Unit,
    onSettle: () -> Unit,
    onAddToGroup: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Both text buttons take weight 1f, so they split equally whatever width is left after the
        // fixed 44dp icon button and the 8dp gaps.
        Button(
            onClick = onAddExpense,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 44.dp),
            shape = RoundedCornerShape(12.dp),
        ) {
            Icon(Icons.Default.RequestQuote, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("Add expense")
        }
        OutlinedButton(
            onClick = onSettle,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 44.dp),
            shape = RoundedCornerShape(12.dp),
        ) {
            Icon(Icons.Default.AccountBalanceWallet, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("Settle up")
        }
        // The 44dp square matches the text buttons' minimum height, so the row's controls line up.
        FilledTonalIconButton(
            onClick = onAddToGroup,
            modifier = Modifier.size(44.dp),
            shape = RoundedCornerShape(12.dp),
        ) {
            Icon(Icons.Default.GroupAdd, contentDescription = "Add to group")
        }
    }
}

/**
 * Lists the friend's payment methods with copy and UPI-launch actions. When there are none, it
 * shows a message that depends on the sign of the balance.
 */
@Composable
private fun HowToPayCard(
    friendName: String,
    net: String,
    currency: String,
    paymentMethods: List<PaymentMethodDto>,
    onCopyUpi: (String) -> Unit,
    onPayWithUpi: (String) -> Unit,
) {
    // This parses the same string as FriendHeader with the same zero fallback, so both read the
    // sign identically.
    val value = try { BigDecimal(net) } catch (e: Exception) { BigDecimal.ZERO }
    // True exactly when the parsed net is negative. It controls the "Owed" label and which empty
    // message appears.
    val owesYou = value < BigDecimal.ZERO
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // uppercase() applies to the whole string, name included. Kotlin's uppercase uses
                // the invariant locale, so the result does not depend on the device language.
                Text(
                    text = "HOW TO PAY ${friendName}".uppercase(),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                )
                // The amount shown is Money.abs of the raw string, so it appears without its minus
                // sign.
                if (owesYou) {
                    Text(
                        text = "Owed: ${Money.format(Money.abs(net), currency)}",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // There are three cases. If methods exist, they are listed with the hint whatever the
            // balance. With no methods and a negative net, the ask-for-details text shows.
            // Otherwise the no-pending-balance text shows.
            if (paymentMethods.isNotEmpty()) {
                // A plain forEach inside a Column, not a lazy list, so every method is composed at
                // once and no item keys are used.
                paymentMethods.forEach { method ->
                    FriendPaymentMethodRow(
                        method = method,
                        onCopyUpi = onCopyUpi,
                        onPayWithUpi = onPayWithUpi,
                    )
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "Tap Pay via UPI to open your payment app (Google Pay, PhonePe, Paytm). After paying, tap Settle Up to record it.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else if (owesYou) {
                Text(
                    text = "$friendName hasn't added UPI or bank details yet. You can ask for their QR / UPI ID and tap 'Settle up' once paid.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                Text(
                    text = "No pending balance owed to $friendName. Payment methods appear here when you need to pay them back.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * One payment method card: a title, an optional copy button, the summary and instructions, and a
 * UPI button when a URI is present.
 */
@Composable
private fun FriendPaymentMethodRow(
    method: PaymentMethodDto,
    onCopyUpi: (String) -> Unit,
    onPayWithUpi: (String) -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Falls back to paymentTypeLabel of the method type when displayName is null or
                // blank.
                Text(
                    text = method.displayName?.takeIf { it.isNotBlank() }
                        ?: paymentTypeLabel(method.type),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                // The copy button exists only for a non-blank identifier. That identifier is
                // copied verbatim.
                method.identifier?.takeIf { it.isNotBlank() }?.let { identifier ->
                    IconButton(
                        onClick = { onCopyUpi(identifier) },
                        modifier = Modifier.size(28.dp),
                    ) {
                        Icon(
                            Icons.Default.ContentCopy,
                            contentDescription = "Copy UPI ID",
                            modifier = Modifier.size(14.dp),
                        )
                    }
                }
            }
            // paymentMethodSummary builds the line, and it is hidden when it comes back blank.
            paymentMethodSummary(method).takeIf { it.isNotBlank() }?.let {
                Text(text = it, style = MaterialTheme.typography.bodyMedium)
            }
            method.instructions?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The button appears whenever upiUri is non-null, even if blank. The string goes
            // unchanged to onPayWithUpi.
            method.upiUri?.let { uri ->
                Spacer(Modifier.height(8.dp))
                Button(
                    onClick = { onPayWithUpi(uri) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 40.dp),
                    shape = RoundedCornerShape(8.dp),
                ) {
                    Icon(
                        Icons.Default.OpenInNew,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                    Text("Pay via UPI")
                }
            }
        }
    }
}

/**
 * Lets the user pick one of the other groups or start a new one. Tapping a card is the selection,
 * so there is no separate confirm step.
 */
@Composable
private fun AddToGroupDialog(
    friendName: String,
    groups: List<GroupDto>,
    loading: Boolean,
    onPick: (GroupDto) -> Unit,
    onCreateNew: () -> Unit,
    onDismiss: () -> Unit,
) {
    // confirmButton is left empty because picking a card acts as confirm. Cancel is disabled while
    // loading, but an outside tap still calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !loading) { Text("Cancel") }
        },
        title = { Text("Add $friendName to group") },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                if (groups.isNotEmpty()) {
                    Text(
                        text = "Choose which group to add $friendName to:",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(8.dp))
                    // Capping the list at 240dp makes a long group list scroll inside the dialog
                    // instead of pushing the create button out of view.
                    LazyColumn(modifier = Modifier.heightIn(max = 240.dp)) {
                        // Taps are ignored while loading, so a second pick cannot start while one
                        // is in progress. Keys use the group id with their own prefix.
                        items(groups, key = { "target-group-${it.id}" }) { group ->
                            Card(
                                onClick = { if (!loading) onPick(group) },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp),
                                shape = RoundedCornerShape(10.dp),
                                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                            ) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(12.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                ) {
                                    // weight(1f) lets the name column take the free space, so long
                                    // names wrap or ellipsize without pushing the "Add" label off
                                    // the row.
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(group.name, fontWeight = FontWeight.SemiBold)
                                        // The description appears only when non-blank and is
                                        // clipped to one line with an ellipsis.
                                        if (group.description?.isNotBlank() == true) {
                                            Text(
                                                group.description,
                                                style = MaterialTheme.typography.bodySmall,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                            )
                                        }
                                    }
                                    Text(
                                        text = "Add",
                                        color = MaterialTheme.colorScheme.primary,
                                        style = MaterialTheme.typography.labelLarge,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                        }
                    }
                } else {
                    Text(
                        text = "You don't have any other groups yet. Create a group to start splitting with multiple friends.",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Spacer(Modifier.height(12.dp))
                // The create button shows in both branches, so there is always a way forward even
                // with no other groups.
                OutlinedButton(
                    onClick = onCreateNew,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                ) {
                    Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Create a new group with $friendName")
                }
            }
        },
    )
}

/**
 * Copies a payment identifier to the system clipboard and does nothing if the clipboard service is
 * unavailable.
 */
private fun copyToClipboard(context: Context, value: String) {
    // The safe cast plus return exits quietly if the service is missing or of another type.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    // "Payment details" is the clip's label, and the value is stored as plain text.
    clipboard.setPrimaryClip(ClipData.newPlainText("Payment details", value))
}

/**
 * Asks the system to open the UPI URI with whichever app handles its scheme.
 */
private fun openUpiIntent(context: Context, uri: String) {
    // runCatching swallows any exception, such as ActivityNotFoundException when no app handles
    // the URI. The tap then simply does nothing visible instead of crashing.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }
}
