/*
 * Wraps the invitations view model's dismissShare call as a no-argument callback.
 */
package com.peldafen.expensedivider.ui.groups

// Hoisted `DismissShareAction` delegating to `viewModel.dismissShare()`.
private class DismissShareAction(private val viewModel: InvitationsViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissShare()
}
