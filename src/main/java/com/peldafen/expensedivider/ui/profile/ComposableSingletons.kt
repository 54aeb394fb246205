package com.peldafen.expensedivider.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
}
