package com.peldafen.expensedivider.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.peldafen.expensedivider.AppContainer

/**
 * Composition local providing the app's service graph to every Composable.
 */
val LocalContainer: ProvidableCompositionLocal<AppContainer> =
    staticCompositionLocalOf { error("LocalContainer not provided") }

/**
 * Obtains a ViewModel scoped to the current ViewModelStoreOwner, constructing it from the
 * app container. [create] receives the container.
 */
@Composable
inline fun <reified VM : ViewModel> edViewModel(
    key: String? = null,
    crossinline create: (AppContainer) -> VM,
): VM {
    // Read here during composition, because the factory's create runs later, outside composition,
    // where LocalContainer.current cannot be read.
    val container = LocalContainer.current
    // The factory runs only when the owner has no ViewModel for this key; otherwise the stored one
    // is returned.
    return viewModel(
        key = key,
        factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    create(container) as T
            },
    )
}
