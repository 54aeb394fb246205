package com.peldafen.expensedivider.ui.invite

internal class InviteScreenInviteScreenClosure2x2x1x4x1(
    private val `receiver`: InviteViewModel,
) : Function0<Unit> {
  override operator fun invoke() {
    receiver.signOut()
  }
}
