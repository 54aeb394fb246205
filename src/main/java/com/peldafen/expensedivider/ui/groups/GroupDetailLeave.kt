/*
 * Reads the user id from the view model, then passes it to leave.
 */
package com.peldafen.expensedivider.ui.groups

/** Leaves the group as the current user. */
internal suspend fun leaveGroup(vm: GroupDetailViewModel) {
    vm.leave(vm.myUserId())
}
