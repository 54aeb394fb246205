/*
 * Binds one group to a selection callback, so invoking it with no arguments reports that group.
 */
package com.peldafen.expensedivider.ui.friends

import com.peldafen.expensedivider.data.remote.GroupDto

private class GroupSelectAction(
    private val onSelectGroup: (GroupDto) -> Unit,
    private val group: GroupDto,
) : () -> Unit {
    override fun invoke() {
        onSelectGroup(group)
    }
}
