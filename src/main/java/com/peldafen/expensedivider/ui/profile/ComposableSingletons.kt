/*
 * Keeps composable lambdas as properties of one object, so each fragment is created once and the
 * same instance is passed as slot content wherever a screen needs it. The profile fragments come
 * in pairs for each row: a leading icon and a trailing forward arrow. The settings group supplies
 * leading icons plus the texts of an account deletion dialog. Every icon passes a null content
 * description, so accessibility services skip it and the text beside it has to carry the meaning.
 */
package com.peldafen.expensedivider.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

// Shared composable fragments used by the profile screen.
@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletons {
    /**
     * Passed as the title slot of profileTopBar, so changing this text also changes the top bar.
     */
    val profileTitle: @Composable () -> Unit = {
        Text("Profile")
    }

    /**
     * Reads profileTitle only when the bar is composed, after the object is fully initialised, so
     * the order in which the two properties are declared does not matter.
     */
    val profileTopBar: @Composable () -> Unit = {
        TopAppBar(
            title = profileTitle
        )
    }

    val profilePaymentMethodsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.AccountBalanceWallet,
            contentDescription = null
        )
    }

    /**
     * Uses the same arrow as the other two rows; the AutoMirrored variant flips to point the other
     * way in right-to-left layouts.
     */
    val profilePaymentMethodsArrow: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null
        )
    }

    val profileCurrencyIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CurrencyExchange,
            contentDescription = null
        )
    }

    val profileCurrencyArrow: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null
        )
    }

    val profileSettingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = null
        )
    }

    val profileSettingsArrow: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null
        )
    }

    // Icon and text slots of the settings screen.
    internal val paymentMethodsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.AccountBalanceWallet,
            contentDescription = null
        )
    }

    internal val currencyIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CurrencyExchange,
            contentDescription = null
        )
    }

    internal val signOutIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Logout,
            contentDescription = null
        )
    }

    internal val privacyIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PrivacyTip,
            contentDescription = null
        )
    }

    internal val aboutIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null
        )
    }

    /**
     * The tint is read from MaterialTheme during composition, so it follows the error colour of
     * whatever theme encloses it rather than a fixed value.
     */
    internal val deleteAccountIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.DeleteForever,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error
        )
    }

    /**
     * Takes a RowScope receiver so it fits button content slots, which lay their content out in a
     * row; the error colour matches deleteAccountIcon.
     */
    internal val deleteForeverLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Delete for ever",
            color = MaterialTheme.colorScheme.error
        )
    }

    /**
     * Takes the same RowScope receiver as deleteForeverLabel, so it fits the same kind of button
     * slot, but keeps the default text colour.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel"
        )
    }

    internal val deleteAccountTitle: @Composable () -> Unit = {
        Text(
            text = "Delete your account?"
        )
    }

    /**
     * Has no RowScope receiver, unlike the two button labels, so it suits plain label slots such
     * as a text field's label.
     */
    internal val typeDeleteLabel: @Composable () -> Unit = {
        Text(
            text = "Type DELETE to confirm"
        )
    }
}
