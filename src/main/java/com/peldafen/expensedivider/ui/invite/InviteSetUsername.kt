package com.peldafen.expensedivider.ui.invite

internal class InviteSetUsername(
    private val `receiver`: InviteViewModel,
) : Function1<String, Unit> {
  override operator fun invoke(p0: String) {
    receiver.setUsername(p0)
  }
}
