package com.peldafen.expensedivider.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps stored preferences to whether the payment setup has been seen. */
class PaymentSetupSeenFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { collector.emit(it[SessionStore.Keys.paymentSetupSeen] == true) }
    }
}
