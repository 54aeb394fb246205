/*
 * Draws one clickable group row for the item at a given index: a group mark, the group name above
 * its member count, and a trailing check icon. Tapping the row passes that GroupDto to
 * onSelectGroup, but only while isBusy is false, so selection is blocked while work is pending.
 * The index must lie within items.
 */
package com.peldafen.expensedivider.ui.friends

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.ui.common.GroupMark

private class GroupListItemContent(
    private val items: List<GroupDto>,
    private val isBusy: Boolean,
    private val onSelectGroup: (GroupDto) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Fetched once, so the click lambda captures this exact item; an index past the end of
        // items throws.
        val dto = items[index]
        /**
         * Group Row Item
         */
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(enabled = !isBusy) { onSelectGroup(dto) }
                .padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The mark is 36dp wide; with the 12dp spacer after it, the text starts 48dp from the
            // row's left edge.
            GroupMark(dto.icon, dto.name, 36.dp)
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the text column all the space left after the mark, the spacer and
            // the 18dp icon, which pushes the icon to the row's end.
            Column(Modifier.weight(1f)) {
                Text(dto.name, fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    "${dto.memberCount} members",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // A null content description marks the check as decorative for accessibility services.
            Icon(
                Icons.Default.Check, null, Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}
