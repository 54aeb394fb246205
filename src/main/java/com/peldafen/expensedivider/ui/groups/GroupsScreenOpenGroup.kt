/*
 * Binds one group to navigation to its detail route; the id is read from the stored group at each
 * click, not at construction.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.ui.Routes

/** A callback opening [group]'s detail screen from [GroupsScreen]'s list. */
internal class GroupsScreenOpenGroup(private val nav: NavHostController, private val group: GroupDto) : () -> Unit {
    override fun invoke() = nav.navigate(Routes.group(group.id))
}
