/*
 * Draws the group row at a given index as a lazy-list item lambda, pairing each row with a click
 * handler built from nav and that group.
 */
package com.peldafen.expensedivider.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.peldafen.expensedivider.data.remote.GroupDto

internal class RecentGroupsItemContent(
    private val items: List<GroupDto>,
    private val nav: NavHostController,
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(it: LazyItemScope, index: Int) {
        val item = items[index]
        // remember keyed on nav and item keeps the same HomeOpenGroup across recompositions until
        // either of them changes.
        GroupRow(item, remember(nav, item) { HomeOpenGroup(nav, item) })
    }
}
