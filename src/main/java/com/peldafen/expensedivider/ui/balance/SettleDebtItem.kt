/*
 * Pairs a debt with a selection flag that starts out selected.
 */
package com.peldafen.expensedivider.ui.balance

import com.peldafen.expensedivider.data.remote.DebtDto

data class SettleDebtItem(val debt: DebtDto, val selected: Boolean = true)
