/*
 * Function object that calls signOut on the held InviteViewModel each time it is invoked.
 */
package com.peldafen.expensedivider.ui.invite

internal class InviteSignOut(
    private val receiver: InviteViewModel,
) : () -> Unit {
  override operator fun invoke() {
    receiver.signOut()
  }
}
