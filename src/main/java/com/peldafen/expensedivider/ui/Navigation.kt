/*
 * Builds the app's single navigation graph and keeps it in step with session state from
 * RootViewModel. The gate flow picks the onboarding or main route the back stack resets to. The
 * signedIn flow decides whether a deep-link invite opens now or waits as a pending invite, and
 * sends the user back to Login when a session ends mid-flow. Routes are string templates whose
 * Long arguments are read through longArg and long, which fall back to 0. Each onboarding step
 * pops itself as it advances, so Back does not return to a finished step.
 */
package com.peldafen.expensedivider.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.peldafen.expensedivider.ui.balance.BalancesScreen
import com.peldafen.expensedivider.ui.balance.SettleScreen
import com.peldafen.expensedivider.ui.balance.SettlementsScreen
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.expense.AddExpenseScreen
import com.peldafen.expensedivider.ui.expense.ExpenseDetailScreen
import com.peldafen.expensedivider.ui.friends.FriendDetailScreen
import com.peldafen.expensedivider.ui.groups.CreateGroupScreen
import com.peldafen.expensedivider.ui.groups.GroupDetailScreen
import com.peldafen.expensedivider.ui.groups.InvitationsScreen
import com.peldafen.expensedivider.ui.groups.MembersScreen
import com.peldafen.expensedivider.ui.invite.InviteScreen
import com.peldafen.expensedivider.ui.onboarding.CurrencyScreen
import com.peldafen.expensedivider.ui.onboarding.LoginScreen
import com.peldafen.expensedivider.ui.onboarding.PaymentSetupScreen
import com.peldafen.expensedivider.ui.onboarding.UsernameScreen
import com.peldafen.expensedivider.ui.profile.PaymentMethodsScreen
import com.peldafen.expensedivider.ui.profile.SettingsScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Route that shows the given gate. */
private fun Gate.route(): String = when (this) {
    // Loading maps to the splash start destination; the gate effect returns before calling route
    // for Loading, so this arm only keeps the when exhaustive.
    Gate.Loading -> "gate"
    Gate.Currency -> "currency"
    Gate.Login -> "login"
    Gate.Username -> "username"
    Gate.PaymentSetup -> "payment_setup"
    Gate.Main -> "main"
    is Gate.Invite -> Routes.invite(token)
}

@Composable
fun ExpenseDividerAppUi(
    deepLinkToken: String? = null,
    onDeepLinkHandled: () -> Unit = {},
) {
    val nav = rememberNavController()
    val container = LocalContainer.current
    val scope = rememberCoroutineScope()
    // The factory hands the shared container to RootViewModel; create runs only when no
    // RootViewModel exists yet for this owner, so a recomposition reuses the first instance.
    val vm = androidx.lifecycle.viewmodel.compose.viewModel<RootViewModel>(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                RootViewModel(container) as T
        },
    )
    val gate by vm.gate.collectAsStateWithLifecycle()
    // signedIn is a nullable Boolean; the deep-link effect treats null as undecided and does
    // nothing until it becomes true or false.
    val signedIn by vm.signedIn.collectAsStateWithLifecycle()

    /** Moves on after sign-in or username setup, replacing the `from` screen. */
    fun afterAuth(needsUsername: Boolean, from: String) = scope.launch {
        val pending = container.auth.pendingInvite.first()
        nav.navigate(
            when {
                needsUsername -> "username"
                pending != null -> Routes.invite(pending)
                container.auth.paymentSetupSeen.first() -> "main"
                else -> "payment_setup"
            },
        ) { popUpTo(from) { inclusive = true } }
    }

    // Hard reset on a gate change (first sign-in / session expiry drops back
    // to Login). The splash stays up while the session resolves.
    LaunchedEffect(gate) {
        // Returning on Loading keeps the splash visible until the session resolves.
        if (gate is Gate.Loading) return@LaunchedEffect
        val target = gate.route()
        // Skipping when already on the target stops a repeat emission from stacking a second copy;
        // popUpTo("gate") inclusive drops the splash entry so Back cannot return to it.
        if (nav.currentDestination?.route != target) {
            nav.navigate(target) {
                popUpTo("gate") { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    // A link tapped while signed out is held, then redeemed once signed in.
    LaunchedEffect(deepLinkToken, signedIn) {
        // The effect reruns when either key changes. Storing the token before branching lets
        // afterAuth find it after a later sign-in. While signedIn is null, onDeepLinkHandled is
        // not called, so the link is still present when signedIn resolves.
        val token = deepLinkToken ?: return@LaunchedEffect
        container.auth.setPendingInvite(token)
        when (signedIn) {
            true -> {
                nav.navigate(Routes.invite(token))
                onDeepLinkHandled()
            }
            false -> onDeepLinkHandled()
            null -> Unit
        }
    }

    // Authenticated session ended mid-flow (expired token, sign-out): return to Login.
    LaunchedEffect(signedIn) {
        val pre = gate
        // Loading, Currency and Login are valid while signed out, so only other screens force the
        // jump. Clearing up to the graph id inclusive empties the whole back stack.
        if (signedIn == false && pre != Gate.Loading && pre != Gate.Currency && pre != Gate.Login) {
            nav.navigate("login") {
                popUpTo(nav.graph.id) { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    // The graph always starts on the splash; the gate effect replaces it once the gate leaves
    // Loading.
    NavHost(navController = nav, startDestination = "gate") {
        composable("gate") { Splash() }

        // Signed out: continue to Login; signed in: return to the previous screen.
        composable("currency") {
            CurrencyScreen(
                onContinue = {
                    if (signedIn == true) {
                        nav.popBackStack()
                    } else {
                        nav.navigate("login") { popUpTo("currency") { inclusive = true } }
                    }
                },
                onBack = if (signedIn == true) ({ nav.popBackStack() }) else null,
            )
        }

        composable("login") {
            LoginScreen(
                onAuthenticated = { needsUsername -> afterAuth(needsUsername, "login") },
                onChangeLanguage = { nav.navigate("currency") },
            )
        }

        // Passing false makes afterAuth skip the username step and go on to an invite, main or
        // payment setup.
        composable("username") { UsernameScreen(onContinue = { afterAuth(false, "username") }) }

        composable("payment_setup") {
            PaymentSetupScreen {
                // Finishing payment setup clears the whole stack so main becomes the root.
                nav.navigate("main") {
                    popUpTo(nav.graph.id) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }

        composable("main") { MainScreen(nav) }

        composable("group/new") {
            // onDone replaces the creation form with the new group's detail screen, so Back from
            // the group skips the form.
            CreateGroupScreen(
                groupId = null,
                onBack = { nav.popBackStack() },
                onDone = { id ->
                    nav.navigate(Routes.group(id)) { popUpTo("group/new") { inclusive = true } }
                },
            )
        }
        // Editing reuses the creation screen with a non-null groupId.
        composable("group/{groupId}/edit", listOf(longArg("groupId"))) {
            val id = it.long("groupId")
            CreateGroupScreen(
                groupId = id,
                onBack = { nav.popBackStack() },
                onDone = { nav.popBackStack() },
            )
        }

        composable("group/{groupId}", listOf(longArg("groupId"))) {
            GroupDetailScreen(it.long("groupId"), nav)
        }
        // The friend route carries its id under the argument name groupId.
        composable("friend/{groupId}", listOf(longArg("groupId"))) {
            FriendDetailScreen(it.long("groupId"), nav)
        }
        composable("group/{groupId}/members", listOf(longArg("groupId"))) {
            val id = it.long("groupId")
            MembersScreen(
                groupId = id,
                onBack = { nav.popBackStack() },
                onInvitations = { nav.navigate(Routes.invitations(id)) },
            )
        }
        composable("group/{groupId}/invitations", listOf(longArg("groupId"))) {
            InvitationsScreen(groupId = it.long("groupId"), onBack = { nav.popBackStack() })
        }
        composable("group/{groupId}/expense/new", listOf(longArg("groupId"))) {
            AddExpenseScreen(
                groupId = it.long("groupId"),
                expenseId = null,
                onBack = { nav.popBackStack() },
                onDone = { nav.popBackStack() },
            )
        }
        composable("group/{groupId}/expense/{expenseId}/edit", listOf(longArg("groupId"), longArg("expenseId"))) {
            AddExpenseScreen(
                groupId = it.long("groupId"),
                expenseId = it.long("expenseId"),
                onBack = { nav.popBackStack() },
                onDone = { nav.popBackStack() },
            )
        }
        composable("expense/{expenseId}", listOf(longArg("expenseId"))) {
            ExpenseDetailScreen(
                expenseId = it.long("expenseId"),
                onBack = { nav.popBackStack() },
                onEdit = { groupId, expenseId -> nav.navigate(Routes.editExpense(groupId, expenseId)) },
            )
        }
        composable("group/{groupId}/balances", listOf(longArg("groupId"))) {
            val id = it.long("groupId")
            BalancesScreen(
                groupId = id,
                onBack = { nav.popBackStack() },
                onSettle = { to, from, amount -> nav.navigate(Routes.settle(id, to, from, amount)) },
                onHistory = { nav.navigate(Routes.settlements(id)) },
            )
        }
        // Query arguments are optional: to and from default to 0 and amount to an empty string,
        // which the lines below turn into null initial values.
        composable(
            "group/{groupId}/settle?to={to}&from={from}&amount={amount}",
            listOf(
                longArg("groupId"),
                navArgument("to") { type = NavType.LongType; defaultValue = 0L },
                navArgument("from") { type = NavType.LongType; defaultValue = 0L },
                navArgument("amount") { type = NavType.StringType; defaultValue = "" },
            ),
        ) {
            SettleScreen(
                groupId = it.long("groupId"),
                initialFrom = it.long("from").takeIf { id -> id > 0L },
                initialTo = it.long("to").takeIf { id -> id > 0L },
                initialAmount = it.arguments?.getString("amount")?.takeIf { s -> s.isNotBlank() },
                onBack = { nav.popBackStack() },
                onDone = { nav.popBackStack() },
            )
        }
        composable("group/{groupId}/settlements", listOf(longArg("groupId"))) {
            SettlementsScreen(groupId = it.long("groupId"), onBack = { nav.popBackStack() })
        }

        composable("payment_methods") {
            PaymentMethodsScreen(onBack = { nav.popBackStack() })
        }
        composable("settings") {
            SettingsScreen(
                onBack = { nav.popBackStack() },
                onPaymentMethods = { nav.navigate("payment_methods") },
                onChangeCurrency = { nav.navigate("currency") },
            )
        }

        // A missing token argument becomes an empty string.
        composable("invite/{token}", listOf(navArgument("token") { type = NavType.StringType })) {
            InviteScreen(
                token = it.arguments?.getString("token").orEmpty(),
                onDone = { groupId ->
                    nav.navigate("main") { popUpTo(0) { inclusive = true } }
                    if (groupId != null) nav.navigate(Routes.group(groupId))
                },
            )
        }
    }
}

/**
 * Declares a route argument parsed as a Long.
 */
private fun longArg(name: String): NamedNavArgument = navArgument(name) { type = NavType.LongType }

/**
 * Yields 0 when the entry has no arguments bundle; Bundle.getLong also gives 0 for an absent key.
 */
private fun NavBackStackEntry.long(name: String): Long = arguments?.getLong(name) ?: 0L
