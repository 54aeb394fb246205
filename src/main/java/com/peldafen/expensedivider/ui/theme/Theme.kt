package com.peldafen.expensedivider.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The balance palette: [owe] colours money the user owes (debts), [owed] money owed to the user
 * and settled states.
 */
@Immutable
data class BalanceColors(val owe: Color, val owed: Color)

private val LightBalance = BalanceColors(owe = Color(0xFFC62828), owed = Color(0xFF2E7D32))
private val DarkBalance = BalanceColors(owe = Color(0xFFEF9A9A), owed = Color(0xFFA5D6A7))

private val LocalBalanceColors = staticCompositionLocalOf { LightBalance }

private val LightColors = lightColorScheme(
    primary = Color(0xFF00696B),
    secondary = Color(0xFF4A6363),
    tertiary = Color(0xFF4B607C),
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFF4CDADC),
    secondary = Color(0xFFB0CCCB),
    tertiary = Color(0xFFB3C8E8),
)

/** The balance palette of the current [ExpenseDividerTheme]. */
val MaterialTheme.balanceColors: BalanceColors
    @Composable
    @ReadOnlyComposable
    get() = LocalBalanceColors.current

/**
 * The app's Material 3 theme (light or dark with the system) plus [balanceColors].
 * Signature: `ExpenseDividerTheme(content: @Composable () -> Unit)`.
 */
@Composable
fun ExpenseDividerTheme(content: @Composable () -> Unit) {
    val dark = isSystemInDarkTheme()
    CompositionLocalProvider(LocalBalanceColors provides if (dark) DarkBalance else LightBalance) {
        MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, content = content)
    }
}
