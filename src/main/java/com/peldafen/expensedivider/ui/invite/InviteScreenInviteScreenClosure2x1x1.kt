package com.peldafen.expensedivider.ui.invite

internal class InviteScreenInviteScreenClosure2x1x1(
    private val `receiver`: InviteViewModel,
) : Function0<Unit> {
  override operator fun invoke() {
    receiver.load()
  }
}
