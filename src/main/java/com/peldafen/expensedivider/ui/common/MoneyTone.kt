package com.peldafen.expensedivider.ui.common

/**
 * Semantic tone for a monetary amount.
 */
enum class MoneyTone { Neutral, Signed, Owed, Owe }
