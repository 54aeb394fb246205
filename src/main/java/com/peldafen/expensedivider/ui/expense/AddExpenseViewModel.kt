/*
 * Holds every field of the add/edit expense form as a StateFlow that the screen observes and
 * changes only through the setter methods. A single coroutine started at construction first loads
 * the group (currency, members, pending invitees, default payer and selection) and then, when
 * editing, overlays the stored expense. Preview, remainder and save eligibility are computed on
 * demand from the current flow values rather than stored. Saving turns the selection into request
 * participants in payer-relative order and either updates or creates the expense. Receipt upload
 * and removal need an existing expense id.
 */
package com.peldafen.expensedivider.ui.expense

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.SplitPreview
import com.peldafen.expensedivider.data.remote.ExpenseRequest
import com.peldafen.expensedivider.data.remote.ParticipantDto
import com.peldafen.expensedivider.data.remote.ParticipantInput
import com.peldafen.expensedivider.ui.common.fieldErrors
import com.peldafen.expensedivider.ui.common.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Drives the add/edit expense screen: loads the group's people, manages the split
 * selection (equal / exact / percentage), previews the split as the user edits, and
 * validates before saving.
 *
 * People are keyed `"u:<userId>"` for members and `"e:<email>"` for pending invitees,
 * so both kinds can be selected or given an amount or percentage in one list.
 */
class AddExpenseViewModel(
    private val container: AppContainer,
    private val groupId: Long,
    /** Null when adding a new expense; the id to edit otherwise. */
    private val expenseId: Long?,
) : ViewModel() {

    /**
     * Fixed at construction, so a view model never switches between adding and editing.
     */
    val isEditing: Boolean = expenseId != null

    /**
     * The key is what the selection set and the exact and percent maps are indexed by; the DTO is
     * kept for display and for the request.
     */
    data class Participant(val key: String, val dto: ParticipantDto)

    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    private val _loadError = MutableStateFlow<String?>(null)
    val loadError: StateFlow<String?> = _loadError.asStateFlow()

    /**
     * Placeholder until the group loads; every minor-unit conversion reads it, so amounts are
     * parsed against this currency until the group's own replaces it.
     */
    private val _currency = MutableStateFlow("INR")
    val currency: StateFlow<String> = _currency.asStateFlow()
    private val _people = MutableStateFlow<List<Participant>>(emptyList())
    val people: StateFlow<List<Participant>> = _people.asStateFlow()

    private val _title = MutableStateFlow("")
    val title: StateFlow<String> = _title.asStateFlow()
    /**
     * Kept as the raw typed text; it is parsed only when totalMinor is read.
     */
    private val _amount = MutableStateFlow("")
    val amount: StateFlow<String> = _amount.asStateFlow()
    private val _date = MutableStateFlow(Dates.todayIso())
    val date: StateFlow<String> = _date.asStateFlow()
    /**
     * Zero means no payer, and canSave refuses any value of zero or below.
     */
    private val _paidBy = MutableStateFlow(0L)
    val paidBy: StateFlow<Long> = _paidBy.asStateFlow()
    /**
     * Compared as plain strings ("equal", "exact", "percentage") in previewShares, canSave and
     * save.
     */
    private val _splitType = MutableStateFlow("equal")
    val splitType: StateFlow<String> = _splitType.asStateFlow()
    private val _selected = MutableStateFlow<Set<String>>(emptySet())
    val selected: StateFlow<Set<String>> = _selected.asStateFlow()
    /**
     * Entries stay in the map when a person is deselected, but only keys in the current selection
     * are ever read.
     */
    private val _exact = MutableStateFlow<Map<String, String>>(emptyMap())
    val exact: StateFlow<Map<String, String>> = _exact.asStateFlow()
    private val _percent = MutableStateFlow<Map<String, String>>(emptyMap())
    val percent: StateFlow<Map<String, String>> = _percent.asStateFlow()
    private val _notes = MutableStateFlow("")
    val notes: StateFlow<String> = _notes.asStateFlow()
    private val _hasReceipt = MutableStateFlow(false)
    val hasReceipt: StateFlow<Boolean> = _hasReceipt.asStateFlow()

    /**
     * URL of the expense's receipt, set when editing an expense that has one or after
     * a receipt upload.
     */
    private val _receiptUrl = MutableStateFlow<String?>(null)
    val receiptUrl: StateFlow<String?> = _receiptUrl.asStateFlow()

    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    private val _fieldErrors = MutableStateFlow<Map<String, String>>(emptyMap())
    val fieldErrors: StateFlow<Map<String, String>> = _fieldErrors.asStateFlow()

    init {
        viewModelScope.launch {
            // With no session the id is 0, which never matches a member key, so the payer falls
            // back to the first member.
            val myId = container.sessionStore.currentSession()?.userId ?: 0L

            // Build the selectable people list from the group's members + pending invitees.
            val group = container.groups.group(groupId)
            // On failure the people list stays empty, but the expense is still loaded when
            // editing.
            group.onSuccess { g ->
                _currency.value = g.currency
                val memberPeople = g.members.orEmpty().map { Participant("u:${it.id}", it.asParticipant()) }
                // A failed invitation lookup is treated as having no invitees rather than as a
                // load error.
                val invitees = container.groups.invitations(groupId).getOrNull().orEmpty()
                    .filter { it.status == "pending" }
                    .map { Participant("e:${it.email}", ParticipantDto(type = "invitee", email = it.email)) }
                val all = memberPeople + invitees
                _people.value = all

                // The payer is the current user if they are a member, else the first member, else
                // 0.
                _paidBy.value = if (memberPeople.any { it.key == "u:$myId" }) myId
                else g.members?.firstOrNull()?.id ?: 0L
                // Default to everyone selected.
                _selected.value = all.map { it.key }.toSet()
            }.onFailure { _loadError.value = it.userMessage() }

            // When editing, overlay the existing expense on top.
            val id = expenseId ?: run { _loading.value = false; return@launch }
            // The split list replaces the default everyone-selected choice. Exact values come from
            // every split, percentages only from splits that carry one.
            container.expenses.expense(id).onSuccess { ex ->
                _title.value = ex.title
                _amount.value = ex.amount
                _date.value = ex.date
                _paidBy.value = ex.paidBy.id ?: 0L
                _splitType.value = ex.splitType
                _notes.value = ex.notes ?: ""
                _hasReceipt.value = ex.hasReceipt
                // The URL has no version query here; only a fresh upload adds one.
                if (ex.hasReceipt) _receiptUrl.value = container.receiptUrl(ex.id)
                _selected.value = ex.splits.map { it.participant.key }.toSet()
                _exact.value = ex.splits.associate { it.participant.key to it.amount }
                _percent.value = ex.splits.mapNotNull { s -> s.percent?.let { s.participant.key to it } }.toMap()
                // Make sure everyone already in the expense appears in the people list.
                val known = _people.value.map { it.key }.toSet()
                // People who are in the saved splits but are no longer members or pending invitees
                // are appended, so their selection and amounts can still be shown.
                val extras = ex.splits.filter { it.participant.key !in known }
                    .map { Participant(it.participant.key, it.participant) }
                if (extras.isNotEmpty()) _people.value = _people.value + extras
            }.onFailure { _loadError.value = it.userMessage() }
            // Reached after both loads whatever their outcome, so the screen always leaves the
            // loading state.
            _loading.value = false
        }
    }

    /** Typing handlers cap lengths and keep amounts to digits with at most one decimal point. */
    fun setTitle(value: String) { _title.value = value.take(100); _fieldErrors.value -= "title" }
    /**
     * Commas become dots and every other non-digit is dropped. If the result has two dots, the
     * edit is rejected and the old value kept; for example "1,234.5" becomes "1.234.5" and is
     * ignored.
     */
    fun setAmount(value: String) {
        var clean = value.replace(',', '.').filter { it.isDigit() || it == '.' }
        if (clean.count { it == '.' } > 1) return
        _amount.value = clean.take(16); _fieldErrors.value -= "amount"
    }
    /**
     * Unlike title and amount, these setters leave the field errors in place.
     */
    fun setDate(value: String) { _date.value = value }
    fun setPaidBy(userId: Long) { _paidBy.value = userId }
    fun setSplitType(value: String) { _splitType.value = value }
    fun setNotes(value: String) { _notes.value = value.take(1000) }

    fun toggle(key: String) {
        _selected.value = if (key in _selected.value) _selected.value - key else _selected.value + key
    }
    /**
     * Selects every listed person, including invitees and people added from the saved splits.
     */
    fun selectAll() { _selected.value = _people.value.map { it.key }.toSet() }
    /** "Just me" — clears everyone except the payer. */
    fun selectOnlyMe() { _selected.value = setOf("u:${_paidBy.value}") }

    /**
     * Uses the same cleaning as setAmount but without a length cap. Rejected edits leave the
     * previous value.
     */
    fun setExact(key: String, value: String) {
        val clean = value.replace(',', '.').filter { it.isDigit() || it == '.' }
        if (clean.count { it == '.' } > 1) return
        _exact.value = _exact.value + (key to clean)
    }
    fun setPercent(key: String, value: String) {
        val clean = value.replace(',', '.').filter { it.isDigit() || it == '.' }
        if (clean.count { it == '.' } > 1) return
        _percent.value = _percent.value + (key to clean)
    }
    /** Fill percentages evenly across the selected people (basis points still exact). */
    fun splitPercentEvenly() {
        // Works in basis points (10000 = 100%). For 3 people the base is 3333 with a remainder of
        // 1, so the first gets 3334 ("33.34") and the others "33.33", which still sums to 10000.
        // The whole map is replaced, dropping entries for unselected people.
        val keys = orderedSelection()
        if (keys.isEmpty()) return
        val base = 10000 / keys.size
        var remainder = 10000 - base * keys.size
        _percent.value = keys.mapIndexed { index, key ->
            val bp = base + if (index < remainder) 1 else 0
            // Padding keeps two decimals: 5 basis points become "0.05" and 1250 become "12.50".
            key to "${bp / 100}.${(bp % 100).toString().padStart(2, '0')}"
        }.toMap()
    }

    /** Selected keys, ordered by [SplitPreview.orderKeys] relative to the payer. */
    private fun orderedSelection(): List<String> =
        SplitPreview.orderKeys(_selected.value, "u:${_paidBy.value}")

    /**
     * Null when Money.toMinor cannot turn the text into minor units; every caller treats null as
     * having no total.
     */
    val totalMinor: Long? get() = Money.toMinor(_amount.value, _currency.value)

    /** Live per-key preview of the shares, in minor units. */
    fun previewShares(): Map<String, Long> {
        // Empty when there is no total or nobody is selected. In exact and percentage modes, a
        // missing or unparsable entry counts as 0.
        val total = totalMinor ?: return emptyMap()
        val keys = orderedSelection()
        if (keys.isEmpty()) return emptyMap()
        return when (_splitType.value) {
            "equal" -> SplitPreview.equal(total, keys)
            "exact" -> keys.associateWith { Money.toMinor(_exact.value[it], _currency.value) ?: 0L }
            else -> SplitPreview.percentage(total, keys.map { it to (Money.percentToBasisPoints(_percent.value[it]) ?: 0) })
        }
    }

    /** Signed leftover of the total not covered by the previewed shares, in minor units. */
    fun remainderMinor(): Long {
        val total = totalMinor ?: return 0L
        // Positive when the shares fall short. For example, a total of 10000 with shares of 6000
        // and 3000 leaves 1000.
        return total - previewShares().values.sum()
    }

    /**
     * Only selected people are summed, and unparsable percentages count as 0.
     */
    fun percentTotalBasisPoints(): Int = orderedSelection()
        .sumOf { Money.percentToBasisPoints(_percent.value[it]) ?: 0 }

    /**
     * Recomputed on each read from the flows, so it is current only when the UI reads it again
     * after a change. Exact mode needs the shares to match the total to the minor unit, and
     * percentage mode needs exactly 100.00%.
     */
    val canSave: Boolean get() {
        if (_saving.value) return false
        if (_title.value.trim().isEmpty()) return false
        val total = totalMinor ?: return false
        if (total <= 0) return false
        if (_selected.value.isEmpty() || _paidBy.value <= 0L) return false
        return when (_splitType.value) {
            "exact" -> remainderMinor() == 0L
            "percentage" -> percentTotalBasisPoints() == 10000
            else -> true
        }
    }

    /** Builds the request from the form and creates or updates the expense. */
    fun save(onSaved: () -> Unit) {
        // Checked before launching, so a form that is invalid or already saving sends nothing.
        if (!canSave) return
        viewModelScope.launch {
            _saving.value = true; _error.value = null; _fieldErrors.value = emptyMap()
            // "u:" keys become user ids and any other key sends its text after "e:" as an email.
            // Amount or percent is filled only for the matching split type and trimmed.
            val participants = orderedSelection().map { key ->
                val isUser = key.startsWith("u:")
                ParticipantInput(
                    userId = if (isUser) key.removePrefix("u:").toLongOrNull() else null,
                    email = if (isUser) null else key.removePrefix("e:"),
                    amount = if (_splitType.value == "exact") _exact.value[key]?.trim() else null,
                    percent = if (_splitType.value == "percentage") _percent.value[key]?.trim() else null,
                )
            }
            val request = ExpenseRequest(
                title = _title.value.trim(),
                amount = _amount.value.trim(),
                date = _date.value,
                paidBy = _paidBy.value,
                splitType = _splitType.value,
                participants = participants,
                notes = _notes.value.trim(),
            )
            // Updates when an id was given, otherwise creates in the group.
            val result = expenseId?.let { container.expenses.update(it, request) }
                ?: container.expenses.create(groupId, request)
            result.onSuccess { onSaved() }.onFailure {
                // Server field errors are shown per field, and the banner shows the first of them
                // or a general message when there are none.
                val fields = it.fieldErrors()
                _fieldErrors.value = fields
                _error.value = fields.values.firstOrNull() ?: it.userMessage()
            }
            // Cleared after success or failure alike, so the form can be saved again.
            _saving.value = false
        }
    }

    /** Store [bytes] as this expense's receipt. */
    fun uploadReceipt(bytes: ByteArray) {
        // Without an expense id the call does nothing, so receipts can only be attached while
        // editing.
        val id = expenseId ?: return
        viewModelScope.launch {
            // Sharing the saving flag makes canSave false during the upload.
            _saving.value = true
            container.expenses.uploadReceipt(id, bytes)
                .onSuccess {
                    _hasReceipt.value = true
                    // Timestamp query so the freshly uploaded image is fetched again.
                    _receiptUrl.value = container.receiptUrl(id) + "?v=${System.currentTimeMillis()}"
                }
                .onFailure { _error.value = it.userMessage() }
            _saving.value = false
        }
    }

    /**
     * Does nothing when adding. It does not touch the saving flag, so a save may run at the same
     * time.
     */
    fun removeReceipt() {
        val id = expenseId ?: return
        viewModelScope.launch {
            container.expenses.deleteReceipt(id)
                .onSuccess { _hasReceipt.value = false; _receiptUrl.value = null }
                .onFailure { _error.value = it.userMessage() }
        }
    }
}
