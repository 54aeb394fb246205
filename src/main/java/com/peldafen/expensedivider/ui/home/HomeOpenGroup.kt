/*
 * Click callback that navigates the outer controller to the route of the group it was built with.
 */
package com.peldafen.expensedivider.ui.home

import androidx.navigation.NavHostController
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.ui.Routes

internal class HomeOpenGroup(private val nav: NavHostController, private val group: GroupDto) :
    () -> Unit {
  override operator fun invoke() {
    nav.navigate(Routes.group(group.id))
  }
}
