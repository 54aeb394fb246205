/*
 * Holds the form state for recording a settlement between two members of a group, exposing each
 * field as a read-only StateFlow backed by a private MutableStateFlow. On creation it loads the
 * signed-in user, the group and its balances, splits the group's debts into those the user owes
 * and those owed to the user, and pre-fills payer, payee and amount from the presets or from a
 * lone debt. The screen edits fields through the setters, then either saves one settlement with
 * saveSingle, gated by canSaveSingle, or records every ticked debt of one list with saveBatch.
 * Both saves run in viewModelScope and check saving before starting.
 */
package com.peldafen.expensedivider.ui.balance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.DebtDto
import com.peldafen.expensedivider.data.remote.MemberDto
import com.peldafen.expensedivider.data.remote.SettlementRequest
import com.peldafen.expensedivider.ui.common.fieldErrors
import com.peldafen.expensedivider.ui.common.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Each preset counts as absent when null or not above zero; presetAmount also seeds the amount
 * field before loading finishes.
 */
class SettleViewModel(
    private val container: AppContainer,
    private val groupId: Long,
    private val presetTo: Long?,
    private val presetFrom: Long?,
    private val presetAmount: String?
) : ViewModel() {

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _loadError = MutableStateFlow<String?>(null)
    val loadError: StateFlow<String?> = _loadError.asStateFlow()

    private val _members = MutableStateFlow<List<MemberDto>>(emptyList())
    val members: StateFlow<List<MemberDto>> = _members.asStateFlow()

    /**
     * Stays at this default until the group loads, so amount checks and totals made earlier use
     * it.
     */
    private val _currency = MutableStateFlow("INR")
    val currency: StateFlow<String> = _currency.asStateFlow()

    /**
     * Zero means no session; paidBy and paidTo also use zero for nobody chosen, which
     * canSaveSingle rejects.
     */
    private val _myUserId = MutableStateFlow(0L)
    val myUserId: StateFlow<Long> = _myUserId.asStateFlow()

    private val _paidBy = MutableStateFlow(0L)
    val paidBy: StateFlow<Long> = _paidBy.asStateFlow()

    private val _paidTo = MutableStateFlow(0L)
    val paidTo: StateFlow<Long> = _paidTo.asStateFlow()

    private val _amount = MutableStateFlow(presetAmount ?: "")
    val amount: StateFlow<String> = _amount.asStateFlow()

    private val _date = MutableStateFlow(Dates.todayIso())
    val date: StateFlow<String> = _date.asStateFlow()

    private val _note = MutableStateFlow("")
    val note: StateFlow<String> = _note.asStateFlow()

    private val _debtsIOwe = MutableStateFlow<List<SettleDebtItem>>(emptyList())
    val debtsIOwe: StateFlow<List<SettleDebtItem>> = _debtsIOwe.asStateFlow()

    private val _debtsOwedToMe = MutableStateFlow<List<SettleDebtItem>>(emptyList())
    val debtsOwedToMe: StateFlow<List<SettleDebtItem>> = _debtsOwedToMe.asStateFlow()

    private val _selectedTab = MutableStateFlow(0) // 0 = you owe, 1 = owed to you
    val selectedTab: StateFlow<Int> = _selectedTab.asStateFlow()

    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _fieldErrors = MutableStateFlow<Map<String, String>>(emptyMap())
    val fieldErrors: StateFlow<Map<String, String>> = _fieldErrors.asStateFlow()

    init {
        load()
    }

    /**
     * The group request finishes before the balances request starts; state is filled only when
     * both succeed, and loading is cleared on either path.
     */
    private fun load() {
        viewModelScope.launch {
            _loading.value = true
            _loadError.value = null
            val session = container.sessionStore.currentSession()
            val myId = session?.userId ?: 0L
            _myUserId.value = myId

            val groupResult = container.groups.group(groupId)
            val balResult = container.balances.balances(groupId)

            if (groupResult.isSuccess && balResult.isSuccess) {
                val group = groupResult.getOrThrow()
                val balances = balResult.getOrThrow()
                _currency.value = group.currency
                _members.value = group.members ?: emptyList()

                // A debt runs from the debtor to the creditor, so the user's id on the from side
                // means the user owes it.
                val iOwe = balances.debts.filter { it.from.id == myId }
                val owedToMe = balances.debts.filter { it.to.id == myId }
                // Every debt starts ticked, so saveBatch records the whole list unless the user
                // unticks some.
                _debtsIOwe.value = iOwe.map { SettleDebtItem(it, true) }
                _debtsOwedToMe.value = owedToMe.map { SettleDebtItem(it, true) }

                when {
                    // A preset payee wins over both debt lists; e.g. presetTo 5 with no presetFrom
                    // makes the user the payer and, lacking a preset amount, copies the amount of
                    // the debt from the user to member 5, or leaves it empty if none exists.
                    presetTo != null && presetTo > 0L -> {
                        _paidTo.value = presetTo
                        _paidBy.value = if (presetFrom != null && presetFrom > 0L) presetFrom else myId
                        // Without a preset amount, take the matching debt's amount
                        _amount.value = (presetAmount ?: "").ifEmpty {
                            balances.debts.firstOrNull { it.to.id == presetTo && it.from.id == _paidBy.value }?.amount
                                ?: ""
                        }
                    }
                    // The form is pre-filled only for exactly one debt; with several the user
                    // picks, and the tab stays on the first list.
                    iOwe.isNotEmpty() -> {
                        _selectedTab.value = 0
                        if (iOwe.size == 1) {
                            val d = iOwe.first()
                            _paidBy.value = myId
                            _paidTo.value = d.to.id ?: 0L
                            _amount.value = Money.abs(d.amount)
                        }
                    }
                    owedToMe.isNotEmpty() -> {
                        _selectedTab.value = 1
                        if (owedToMe.size == 1) {
                            val d = owedToMe.first()
                            _paidBy.value = d.from.id ?: 0L
                            _paidTo.value = myId
                            _amount.value = Money.abs(d.amount)
                        }
                    }
                    else -> {
                        _paidBy.value = myId
                        _amount.value = presetAmount ?: ""
                    }
                }
            } else {
                // When both requests fail, the group's message is shown.
                _loadError.value = groupResult.exceptionOrNull()?.userMessage()
                    ?: balResult.exceptionOrNull()?.userMessage()
            }
            _loading.value = false
        }
    }

    /**
     * Mirrors the single-debt pre-fill in load, so switching tabs refills the form only when that
     * list holds one debt; otherwise the fields keep their values.
     */
    fun selectTab(tab: Int) {
        _selectedTab.value = tab
        val myId = _myUserId.value
        when {
            tab == 0 && _debtsIOwe.value.size == 1 -> {
                val d = _debtsIOwe.value.first().debt
                _paidBy.value = myId
                _paidTo.value = d.to.id ?: 0L
                _amount.value = Money.abs(d.amount)
            }
            tab == 1 && _debtsOwedToMe.value.size == 1 -> {
                val d = _debtsOwedToMe.value.first().debt
                _paidBy.value = d.from.id ?: 0L
                _paidTo.value = myId
                _amount.value = Money.abs(d.amount)
            }
        }
    }

    /**
     * An out-of-range index is ignored; a new list is assigned because the flow emits only when
     * the new value differs from the old one.
     */
    fun toggleDebtItem(index: Int, iOweList: Boolean) {
        if (iOweList) {
            val list = _debtsIOwe.value.toMutableList()
            if (index in list.indices) {
                list[index] = list[index].copy(selected = !list[index].selected)
                _debtsIOwe.value = list
            }
        } else {
            val list = _debtsOwedToMe.value.toMutableList()
            if (index in list.indices) {
                list[index] = list[index].copy(selected = !list[index].selected)
                _debtsOwedToMe.value = list
            }
        }
    }

    fun selectAllDebts(selectAll: Boolean, iOweList: Boolean) {
        if (iOweList) {
            _debtsIOwe.value = _debtsIOwe.value.map { it.copy(selected = selectAll) }
        } else {
            _debtsOwedToMe.value = _debtsOwedToMe.value.map { it.copy(selected = selectAll) }
        }
    }

    /**
     * Picking the current payee as payer clears the payee, so the two never match.
     */
    fun setPaidBy(id: Long) {
        _paidBy.value = id
        if (_paidTo.value == id) _paidTo.value = 0L
    }

    /**
     * Same rule as setPaidBy, from the payee side.
     */
    fun setPaidTo(id: Long) {
        _paidTo.value = id
        if (_paidBy.value == id) _paidBy.value = 0L
    }

    /**
     * Commas become dots and any other non-digit is dropped, so "12,50" becomes "12.50"; input
     * with two dots, such as "1,234.5", is rejected and the old amount kept. The result is cut to
     * 16 characters and any amount error is cleared.
     */
    fun setAmount(value: String) {
        val sanitized = value.replace(',', '.').filter { it.isDigit() || it == '.' }
        if (sanitized.count { it == '.' } > 1) return
        _amount.value = sanitized.take(16)
        _fieldErrors.value = _fieldErrors.value - "amount"
    }

    fun setDate(value: String) {
        _date.value = value
    }

    fun setNote(value: String) {
        // Notes longer than 300 characters are cut, not rejected.
        _note.value = value.take(300)
    }

    /**
     * True when the user is the payee.
     */
    fun confirmsImmediately(): Boolean =
        _paidTo.value == _myUserId.value

    /**
     * Sums the absolute amounts of ticked debts in minor units of the group currency; an amount
     * Money.toMinor cannot convert adds zero.
     */
    fun selectedDebtsTotal(iOweList: Boolean): Long =
        (if (iOweList) _debtsIOwe.value else _debtsOwedToMe.value)
            .filter { it.selected }
            .sumOf { item -> Money.toMinor(Money.abs(item.debt.amount), _currency.value) ?: 0L }

    /**
     * Rejects a save already running, an unset payer or payee, a payment to oneself and an amount
     * Money.isValidAmount refuses for the currency.
     */
    fun canSaveSingle(): Boolean {
        if (_saving.value) return false
        if (_paidBy.value <= 0 || _paidTo.value <= 0) return false
        if (_paidBy.value == _paidTo.value) return false
        return Money.isValidAmount(_amount.value, _currency.value)
    }

    fun saveSingle(onSaved: () -> Unit) {
        if (!canSaveSingle()) return
        viewModelScope.launch {
            _saving.value = true
            _error.value = null
            _fieldErrors.value = emptyMap()
            // Amount is trimmed and a blank note is sent as null.
            val result = container.balances.record(
                groupId,
                SettlementRequest(
                    paidBy = _paidBy.value,
                    paidTo = _paidTo.value,
                    amount = _amount.value.trim(),
                    date = _date.value,
                    note = _note.value.trim().takeIf { it.isNotBlank() }
                )
            )
            // On failure the server's field errors are kept for the form, and the banner shows the
            // first of them or else the general message; saving is cleared either way.
            if (result.isSuccess) onSaved()
            result.exceptionOrNull()?.let {
                _fieldErrors.value = it.fieldErrors()
                _error.value = it.fieldErrors().values.firstOrNull() ?: it.userMessage()
            }
            _saving.value = false
        }
    }

    /**
     * Uses each debt's own debtor, creditor and absolute amount, ignoring the payer, payee and
     * amount fields; only date and note come from the form.
     */
    fun saveBatch(iOweList: Boolean, onSaved: () -> Unit) {
        val items = (if (iOweList) _debtsIOwe.value else _debtsOwedToMe.value)
            .filter { it.selected }
        if (items.isEmpty() || _saving.value) return
        viewModelScope.launch {
            _saving.value = true
            _error.value = null
            _fieldErrors.value = emptyMap()
            var lastError: Throwable? = null
            for (item in items) {
                val d = item.debt
                // Requests run one after another and a failure does not stop the loop; the item is
                // looked up again by equality in the current list, still ticked and so still
                // equal, because earlier successes replaced the list.
                val result = container.balances.record(
                    groupId,
                    SettlementRequest(
                        paidBy = d.from.id,
                        paidTo = d.to.id,
                        amount = Money.abs(d.amount),
                        date = _date.value,
                        note = _note.value.trim().takeIf { it.isNotBlank() }
                    )
                )
                // A recorded debt is unticked, so a retry of the batch does not record it again.
                if (result.isFailure) lastError = result.exceptionOrNull()
                else toggleDebtItem((if (iOweList) _debtsIOwe.value else _debtsOwedToMe.value).indexOf(item), iOweList)
            }
            _saving.value = false
            // Only the last failure is shown, and onSaved runs only when every ticked debt was
            // recorded.
            if (lastError != null) {
                _error.value = lastError.userMessage()
            } else {
                onSaved()
            }
        }
    }
}
