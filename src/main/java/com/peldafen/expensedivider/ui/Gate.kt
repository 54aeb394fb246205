package com.peldafen.expensedivider.ui

/** What root should display. Resolved in [RootViewModel]. */
sealed interface Gate {
    data object Loading : Gate
    data object Currency : Gate
    data object Login : Gate
    data object Username : Gate
    data class Invite(val token: String) : Gate
    data object PaymentSetup : Gate
    data object Main : Gate
}
