package com.peldafen.expensedivider.ui.groups

/** Leave the group as [model]'s own user. */
private suspend fun leaveGroup(model: GroupDetailViewModel) = model.leave(model.myUserId())
