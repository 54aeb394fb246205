/*
 * Function object that passes each string it receives on to the held InviteViewModel's
 * setUsername.
 */
package com.peldafen.expensedivider.ui.invite

internal class InviteSetUsername(
    private val receiver: InviteViewModel,
) : (String) -> Unit {
  override operator fun invoke(value: String) {
    receiver.setUsername(value)
  }
}
