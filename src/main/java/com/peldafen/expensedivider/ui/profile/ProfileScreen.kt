/*
 * Shows the current user's profile and three rows that open the payment-method, currency and
 * settings routes. A view model built with the composition's container supplies two flows: an
 * async user state and a payment-method count. Both are collected with lifecycle awareness.
 * AsyncContent receives the user state, a retry lambda that calls load, and a content lambda that
 * gets the user. RefreshOnReturn receives a lambda that calls refresh. The layout combines the
 * Scaffold's inner top padding with the caller's bottom padding.
 */
package com.peldafen.expensedivider.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.ui.common.AsyncContent
import com.peldafen.expensedivider.ui.common.Avatar
import com.peldafen.expensedivider.ui.common.EdListItem
import com.peldafen.expensedivider.ui.common.EdTopBar
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.common.RefreshOnReturn

/**
 * Profile screen — my own profile: avatar, name, handle and email, plus links to payment methods,
 * default currency and settings.
 */
@Composable
fun ProfileScreen(nav: NavHostController, padding: PaddingValues) {
    val container = LocalContainer.current
    // A factory is needed because ProfileViewModel takes the container in its constructor.
    // viewModel() reuses an existing instance for the current owner, so the factory only runs when
    // none exists yet.
    val vm: ProfileViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // modelClass is ignored and a ProfileViewModel is always returned, so the cast only
            // matches because this factory is used solely for ProfileViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ProfileViewModel(container) as T
        },
    )
    val state by vm.state.collectAsStateWithLifecycle()
    val paymentCount by vm.paymentCount.collectAsStateWithLifecycle()
    // Keying remember on vm gives RefreshOnReturn the same lambda across recompositions. A new
    // lambda is made only if the view model instance changes.
    val refresh = remember(vm) { { vm.refresh() } }
    RefreshOnReturn(onRefresh = refresh)
    Scaffold(
        topBar = { EdTopBar("Profile") },
    ) { inner ->
        val retry = remember(vm) { { vm.load() } }
        // Inside the content, top padding comes before verticalScroll, so it stays fixed below the
        // top bar. Bottom padding comes after the scroll, so it is part of the scrolled content
        // and lets the last row scroll clear of the outer bottom inset, with 24dp extra.
        AsyncContent(state, retry) { user ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(top = inner.calculateTopPadding())
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = padding.calculateBottomPadding() + 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The avatar name falls back to the username when the name is blank, then to
                    // an empty string. For example, a blank name with a null username passes "".
                    Avatar(name = user.name.ifBlank { user.username ?: "" }, pictureUrl = user.picture, size = 64.dp)
                    Spacer(Modifier.width(16.dp))
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // The title uses the same fallback but ends in "You", so a blank name with
                        // a null username displays "You".
                        Text(user.name.ifBlank { user.username ?: "You" }, style = MaterialTheme.typography.titleLarge)
                        // The handle line is left out entirely when username is null; otherwise it
                        // is prefixed with "@".
                        user.username?.let { Text("@$it", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium) }
                        Text(user.email, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
                HorizontalDivider()
                // A count of exactly 0 shows the setup hint; any other count shows as text, for
                // example 3 becomes "3 saved".
                EdListItem(
                    "Payment methods",
                    if (paymentCount == 0) "Add a UPI ID or bank details so friends can pay you back" else "$paymentCount saved",
                    { Icon(Icons.Default.AccountBalanceWallet, contentDescription = null) },
                    { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
                    { nav.navigate("payment_methods") },
                )
                // The subtitle shows the currency code followed by whatever Money.symbol returns
                // for that code, in parentheses.
                EdListItem(
                    "Default currency",
                    "${user.defaultCurrency} (${Money.symbol(user.defaultCurrency)}) · used for new groups",
                    { Icon(Icons.Default.CurrencyExchange, contentDescription = null) },
                    { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
                    { nav.navigate("currency") },
                )
                // Each row navigates by route string. navigate fails for a route that isn't in
                // nav's graph, so these strings must match the registered destinations.
                EdListItem(
                    "Settings",
                    "Account, privacy and sign out",
                    { Icon(Icons.Default.Settings, contentDescription = null) },
                    { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
                    { nav.navigate("settings") },
                )
            }
        }
    }
}
