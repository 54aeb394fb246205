/*
 * Navigates the controller to a group's detail route by id; also handed to the accept action as
 * its follow-up.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.navigation.NavHostController
import com.peldafen.expensedivider.ui.Routes

/** A navigation callback opening a group's detail screen from [GroupsScreen]. */
internal class GroupsScreenNavigateToGroup(private val nav: NavHostController) : (Long) -> Unit {
    override fun invoke(groupId: Long) = nav.navigate(Routes.group(groupId))
}
