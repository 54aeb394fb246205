/*
 * Renders the currency row at an index, marking it selected when its code equals the current
 * selected value and selecting that code through vm on click.
 */
package com.peldafen.expensedivider.ui.onboarding

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.peldafen.expensedivider.data.remote.CurrencyDto

class CurrencyListItemContent(
    private val items: List<CurrencyDto>,
    private val vm: CurrencyViewModel,
    private val selected: State<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val c: CurrencyDto = items[index]
        // Reading selected.value inside this composable makes the row recompose when the selection
        // changes.
        val isSelected: Boolean = c.code == selected.value
        CurrencyRow(c, isSelected, { vm.select(c.code) })
    }
}
