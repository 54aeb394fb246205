/*
 * Renders one row of a lazy list of groups by looking up the item at the given index, casting it
 * to GroupDto and showing its mark, name and member count beside a check icon. Tapping the row
 * passes that group to onSelectGroup unless isBusy is set.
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

/**
 * items must hold a GroupDto at every index the list asks for, since any other element makes the
 * cast throw when its row is composed.
 */
private class AddToGroupItemContent(
    private val items: List<Any?>,
    private val isBusy: Boolean,
    private val onSelectGroup: (GroupDto) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val g = items[index] as GroupDto
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(enabled = !isBusy) { onSelectGroup(g) }
                .padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GroupMark(g.icon, g.name, 36.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column the width left over after the 36 dp mark, the 12 dp
            // gap and the 18 dp icon, which pushes the check to the right edge.
            Column(Modifier.weight(1f)) {
                Text(
                    g.name,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    "${g.memberCount} members",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Drawn on every row without condition and with no content description, so
            // accessibility services treat it as decorative.
            Icon(
                Icons.Default.Check,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}
