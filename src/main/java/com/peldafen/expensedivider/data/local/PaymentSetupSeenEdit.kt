package com.peldafen.expensedivider.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Records whether the user has been shown the Payment Setup guidance.
 *
 * Runs inside a mutable DataStore transaction, supplied by
 * `SessionStore.setPaymentSetupSeen`.
 *
 * @param seen `true` to record that the user has seen it; `false` to reset
 */
internal class PaymentSetupSeenEdit(
    private val seen: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[SessionStore.Keys.paymentSetupSeen] = seen
    }
}
