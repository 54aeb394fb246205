/*
 * Draws one icon-picker entry in a lazy list: it takes the icon at index, compares it with the
 * shared icon state to choose colors and border, and sends clicks to a SelectIconAction built for
 * that icon.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

// Item content for the icon picker row: the selected icon gets a highlighted container and a primary border.
@Composable
fun LazyItemScope.CreateGroupIconOption(
    items: List<String>,
    vm: CreateGroupViewModel,
    iconDelegate: State<String>,
    index: Int,
) {
    val icon = items[index]
    // Reading the state here makes the entry recompose when the chosen icon changes; duplicate
    // icon strings would all appear selected.
    val selected = icon == iconDelegate.value
    val shape = MaterialTheme.shapes.medium
    val containerColor = if (selected)
        MaterialTheme.colorScheme.primaryContainer
    else
        MaterialTheme.colorScheme.surfaceContainerHigh
    // Remembered on vm and icon, so recomposition reuses the same action object.
    val onClick = remember(vm, icon) { SelectIconAction(vm, icon) }
    Surface(
        onClick = onClick,
        shape = shape,
        color = containerColor,
        border = if (selected)
            BorderStroke(2.dp, MaterialTheme.colorScheme.primary)
        else
            null,
        content = { CreateGroupIconContent(icon) }
    )
}
