/*
 * Function object that opens the add editor by calling startAdd on the held view model each time
 * it runs.
 */
package com.peldafen.expensedivider.ui.onboarding

import com.peldafen.expensedivider.ui.profile.PaymentMethodsViewModel

// Bound reference to PaymentMethodsViewModel::startAdd
internal class PaymentSetupStartAdd(private val viewModel : PaymentMethodsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startAdd()
    }

}
