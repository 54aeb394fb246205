/*
 * Function object that calls load on the held InviteViewModel each time it is invoked.
 */
package com.peldafen.expensedivider.ui.invite

internal class InviteRetry(
    private val receiver: InviteViewModel,
) : () -> Unit {
  override operator fun invoke() {
    receiver.load()
  }
}
