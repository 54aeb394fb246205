package com.peldafen.expensedivider.ui.invite

internal class InviteScreenInviteScreenClosure2x2x1x5x1(
    private val `receiver`: InviteViewModel,
) : Function1<String, Unit> {
  override operator fun invoke(p0: String) {
    receiver.setUsername(p0)
  }
}
