package com.peldafen.expensedivider.ui.common

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * A screen: a [Scaffold] with an [EdTopBar] (back arrow only when [onBack] is non-null).
 *
 * Signature: `EdScreen(title: String, onBack: (() -> Unit)? = null, actions: @Composable RowScope.() -> Unit = {},
 * fab: @Composable () -> Unit = {}, snackbarHost: @Composable () -> Unit = {}, bottomBar: @Composable () -> Unit = {},
 * content: @Composable (PaddingValues) -> Unit)`.
 */
@Composable
fun EdScreen(
    title: String,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = ComposableSingletons.emptyRowContent,
    fab: @Composable () -> Unit = ComposableSingletons.emptyContentA,
    snackbarHost: @Composable () -> Unit = ComposableSingletons.emptyContentB,
    bottomBar: @Composable () -> Unit = ComposableSingletons.emptyContentC,
    content: @Composable (PaddingValues) -> Unit,
) {
    Scaffold(
        topBar = { EdTopBar(title, onBack, actions) },
        bottomBar = bottomBar,
        snackbarHost = snackbarHost,
        floatingActionButton = fab,
        content = content,
    )
}

/**
 * The app's top bar: [title], a back arrow when [onBack] is non-null, and [actions].
 *
 * Signature: `EdTopBar(title: String, onBack: (() -> Unit)? = null, actions: @Composable RowScope.() -> Unit = {})`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EdTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = ComposableSingletons.emptyRowContent,
) {
    TopAppBar(
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = {
            if (onBack != null) IconButton(onClick = onBack, content = ComposableSingletons.backIcon)
        },
        actions = actions,
    )
}

/**
 * Pull-to-refresh around [content]; the indicator shows while [refreshing].
 *
 * Signature: `EdPullRefresh(refreshing: Boolean, onRefresh: () -> Unit, modifier: Modifier = Modifier,
 * content: @Composable () -> Unit)`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EdPullRefresh(
    refreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    PullToRefreshBox(isRefreshing = refreshing, onRefresh = onRefresh, modifier = modifier) {
        content()
    }
}

/**
 * Calls [onRefresh] each time the screen is resumed again after it was left (not on first show).
 *
 * Signature: `RefreshOnReturn(onRefresh: () -> Unit)`.
 */
@Composable
fun RefreshOnReturn(onRefresh: () -> Unit) {
    val owner = LocalLifecycleOwner.current
    val current by rememberUpdatedState(onRefresh)
    // Saved: the navigation host takes the screen out of composition while another route covers it.
    var left by rememberSaveable { mutableStateOf(false) }
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> left = true
                Lifecycle.Event.ON_RESUME -> if (left) current()
                else -> Unit
            }
        }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
}
