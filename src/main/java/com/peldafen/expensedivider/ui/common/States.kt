package com.peldafen.expensedivider.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows [state]: a [LoadingBox] while loading, an [ErrorBox] with "Try again" ([onRetry]) on error,
 * else [content] with the data.
 *
 * Signature: `AsyncContent(state: UiState<T>, onRetry: () -> Unit, content: @Composable (T) -> Unit)`.
 */
@Composable
fun <T> AsyncContent(state: UiState<T>, onRetry: () -> Unit, content: @Composable (T) -> Unit) {
    when (state) {
        is UiState.Loading -> LoadingBox()
        is UiState.Error -> ErrorBox(state.message, onRetry = onRetry)
        is UiState.Success -> content(state.data)
    }
}

/**
 * A centred progress indicator filling the space it is given.
 *
 * Signature: `LoadingBox(modifier: Modifier = Modifier)`.
 */
@Composable
fun LoadingBox(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * A centred error message, with a "Try again" button when [onRetry] is given.
 *
 * Signature: `ErrorBox(msg: String, modifier: Modifier = Modifier, onRetry: (() -> Unit)? = null)`.
 */
@Composable
fun ErrorBox(msg: String, modifier: Modifier = Modifier, onRetry: (() -> Unit)? = null) {
    Column(
        modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(msg, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        if (onRetry != null) {
            Spacer(Modifier.height(12.dp))
            TextButton(onClick = onRetry, content = ComposableSingletons.tryAgainLabel)
        }
    }
}

/**
 * A centred empty-list notice: [emoji], [title], [body] and, when both are given, an [actionLabel]
 * button calling [onAction].
 *
 * Signature: `EmptyState(emoji: String, title: String, body: String, actionLabel: String? = null,
 * onAction: (() -> Unit)? = null)`.
 */
@Composable
fun EmptyState(
    emoji: String,
    title: String,
    body: String,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(emoji, fontSize = 48.sp)
        Spacer(Modifier.height(12.dp))
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        Text(
            body,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        if (actionLabel != null && onAction != null) {
            Spacer(Modifier.height(16.dp))
            Button(onClick = onAction) { Text(actionLabel) }
        }
    }
}

/**
 * Adds a footer item while [hasMore]: a spinner while [loading], else a "Show more" button calling
 * [onLoadMore].
 *
 * Signature: `LazyListScope.loadMoreRow(hasMore: Boolean, loading: Boolean, onLoadMore: () -> Unit)`.
 */
fun LazyListScope.loadMoreRow(hasMore: Boolean, loading: Boolean, onLoadMore: () -> Unit) {
    if (!hasMore) return
    item(key = "load-more") {
        Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
            if (loading) {
                CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
            } else {
                TextButton(onClick = onLoadMore, content = ComposableSingletons.showMoreLabel)
            }
        }
    }
}
