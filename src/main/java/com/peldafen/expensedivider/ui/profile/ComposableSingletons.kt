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
    val lambda_110989923: @Composable () -> Unit = {
        Text("Profile")
    }

    val lambda_1949702753: @Composable () -> Unit = {
        TopAppBar(
            title = lambda_110989923
        )
    }

    val lambda_294033869: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.AccountBalanceWallet,
            contentDescription = null
        )
    }

    val lambda_1517533332: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null
        )
    }

    val lambda_407661194: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CurrencyExchange,
            contentDescription = null
        )
    }

    val lambda_1861986475: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null
        )
    }

    val lambda_483499755: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = null
        )
    }

    val lambda_1937825036: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null
        )
    }

    // Icon and text slots of the settings screen.
    internal val `lambda$1659417363`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.AccountBalanceWallet,
            contentDescription = null
        )
    }

    internal val `lambda$-1492632630`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CurrencyExchange,
            contentDescription = null
        )
    }

    internal val `lambda$-1323381045`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Logout,
            contentDescription = null
        )
    }

    internal val `lambda$-1154129460`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PrivacyTip,
            contentDescription = null
        )
    }

    internal val `lambda$-984877875`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null
        )
    }

    internal val `lambda$-815626290`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.DeleteForever,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error
        )
    }

    internal val `lambda$1316430674`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Delete for ever",
            color = MaterialTheme.colorScheme.error
        )
    }

    internal val `lambda$-453040940`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel"
        )
    }

    internal val `lambda$-566495975`: @Composable () -> Unit = {
        Text(
            text = "Delete your account?"
        )
    }

    internal val `lambda$-225982358`: @Composable () -> Unit = {
        Text(
            text = "Type DELETE to confirm"
        )
    }
}
