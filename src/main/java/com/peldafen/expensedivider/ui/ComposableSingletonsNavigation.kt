/*
 * Provides one shared loading-screen composable for navigation destinations; it ignores the back
 * stack entry and always shows LoadingBox.
 */
package com.peldafen.expensedivider.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.peldafen.expensedivider.ui.common.LoadingBox

internal object ComposableSingletonsNavigation {
    /**
     * JvmField exposes the lambda to Java as a static field instead of a getter.
     */
    @JvmField
    val loadingContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        LoadingBox()
    }
}
