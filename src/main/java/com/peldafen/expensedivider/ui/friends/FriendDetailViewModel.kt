/*
 * Builds the detail screen for one friend, where the friendship is stored as a group identified by
 * groupId. fetchDetails loads the group, balances, expenses and every group one after another. It
 * picks the other member, or a pending invitee, and publishes one Data snapshot through state.
 * App-wide events trigger silent reloads. Separate flows carry a one-shot message, a
 * pull-to-refresh flag and the add-to-group dialog state, and the screen clears a shown message by
 * calling consumeMessage.
 */
package com.peldafen.expensedivider.ui.friends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.AppEvent
import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.data.remote.MemberDto
import com.peldafen.expensedivider.data.remote.PaymentMethodDto
import com.peldafen.expensedivider.ui.common.UiState
import com.peldafen.expensedivider.ui.common.dataOrNull
import com.peldafen.expensedivider.ui.common.userMessage

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FriendDetailViewModel(
    private val container: AppContainer,
    private val groupId: Long,
) : ViewModel() {

    /**
     * Starts as Loading, and the init block begins loading right away, so the first value seen is
     * always Loading.
     */
    private val _state = MutableStateFlow<UiState<Data>>(UiState.Loading)
    val state: StateFlow<UiState<Data>> = _state.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing = _isRefreshing.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message = _message.asStateFlow()

    private val _showAddToGroupDialog = MutableStateFlow(false)
    val showAddToGroupDialog = _showAddToGroupDialog.asStateFlow()

    private val _addingToGroup = MutableStateFlow(false)
    val addingToGroup = _addingToGroup.asStateFlow()

    init {
        load()
        // This collector runs for the life of viewModelScope. An event whose groupId is 0 applies
        // to every group, and RefreshRequested reloads whatever its content.
        viewModelScope.launch {
            container.events.collect { event ->
                when (event) {
                    is AppEvent.SettlementChanged -> {
                        if (event.groupId == groupId || event.groupId == 0L) refresh()
                    }

                    is AppEvent.ExpenseChanged -> {
                        if (event.groupId == groupId || event.groupId == 0L) refresh()
                    }

                    is AppEvent.GroupUpdated -> {
                        if (event.groupId == groupId || event.groupId == 0L) refresh()
                    }

                    is AppEvent.RefreshRequested -> refresh()
                }
            }
        }
    }

    /**
     * With showSpinner false, the previous Success stays visible until fetchDetails replaces it
     * with new data or an Error.
     */
    fun load(showSpinner: Boolean = true) {
        viewModelScope.launch {
            if (showSpinner) _state.value = UiState.Loading
            fetchDetails()
        }
    }

    fun refresh() = load(showSpinner = false)

    /**
     * Only this path toggles isRefreshing, so event-driven refresh() calls never show the pull
     * indicator.
     */
    fun pullRefresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            fetchDetails()
            _isRefreshing.value = false
        }
    }

    /**
     * Without a session, currentUserId is 0, so any member with a nonzero id counts as the friend.
     * Only a failed group call produces Error. Failures in the other calls fall back to empty
     * lists or the group's own values.
     */
    private suspend fun fetchDetails() {
        val sessionInfo = container.sessionStore.currentSession()
        val currentUserId = sessionInfo?.userId ?: 0L

        val groupResult = container.groups.group(groupId)
        val balancesResult = container.balances.balances(groupId)
        val expensesResult = container.expenses.list(groupId)
        val allGroupsResult = container.groups.groups()

        val allGroups = allGroupsResult.getOrDefault(emptyList())

        // On success, myNet and currency come from balances, with the group's values as the
        // fallback. Payment methods come only from the debt where the current user pays this
        // friend, so they are empty when the friend owes instead. otherGroups drops groups whose
        // description is "[direct]" as well as this group itself.
        groupResult.fold(
            onSuccess = { group ->
                // Extract friend user data: can use group members, or fetch full members list,
                // or use pending invitation data if pending
                var remoteMembers = group.members
                if (remoteMembers.isNullOrEmpty()) {
                    // Used when the group response carries no members list.
                    remoteMembers = container.groups.members(groupId).getOrDefault(emptyList())
                }

                val friendMember = remoteMembers.firstOrNull { it.id != currentUserId } ?: run {
                    // Check invitations if it's a pending invite
                    val firstInvite = container.groups.invitations(groupId).getOrDefault(emptyList()).firstOrNull()
                    // This branch runs when no member other than the current user exists, meaning
                    // the friend is still an invitee.
                    val email = firstInvite?.email
                    val displayName = if (!email.isNullOrBlank()) {
                        // The display name is the text before the first at sign, with its first
                        // character capitalised, so a local part "sam" becomes "Sam".
                        val name = email.substringBefore("@")
                        name.replaceFirstChar { it.uppercase() }
                    } else {
                        // With no invite email, the group name is used, or "Friend" if that name
                        // is blank.
                        group.name.ifBlank { "Friend" }
                    }
                    // The id 0 marks a pending invitee, and addFriendToGroup checks for it to
                    // refuse adding this friend.
                    MemberDto(id = 0L, email = email, name = displayName)
                }

                val balances = balancesResult.getOrNull()
                val myNet = balances?.myNet ?: group.myNet
                val currency = balances?.currency ?: group.currency

                // Find the specific settlement record between current user and this friend
                val relevantDebt = balances?.debts?.find { it.from.id == currentUserId && it.to.id == friendMember.id }
                val paymentMethods = relevantDebt?.paymentMethods ?: emptyList()

                // Extract direct shared expenses
                val expensesList = expensesResult.getOrNull()?.expenses ?: emptyList()

                // Other groups, excluding direct friend groups and this one
                val groups = allGroups.filter { it.description != "[direct]" && it.id != groupId }

                _state.value = UiState.Success(
                    Data(
                        group = group,
                        friend = friendMember,
                        expenses = expensesList,
                        paymentMethods = paymentMethods,
                        myNet = myNet,
                        currency = currency,
                        otherGroups = groups,
                    )
                )
            },
            onFailure = {
                _state.value = UiState.Error(it.userMessage() ?: "Failed to load friend details")
            },
        )
    }

    fun openAddToGroupDialog() {
        _showAddToGroupDialog.value = true
    }

    fun closeAddToGroupDialog() {
        _showAddToGroupDialog.value = false
    }

    fun addFriendToGroup(targetGroupId: Long, targetGroupName: String) {
        // Does nothing unless state currently holds Success data.
        val data = _state.value.dataOrNull() ?: return
        val friendId = data.friend.id
        if (friendId == 0L) {
            _message.value = "Cannot add pending invitee to group"
            return
        }

        viewModelScope.launch {
            _addingToGroup.value = true
            val result = container.groups.addMember(targetGroupId, friendId)
            // On success, the dialog closes, a confirmation message is set, and a silent reload
            // follows.
            if (result.isSuccess) {
                _showAddToGroupDialog.value = false
                _message.value = "Added ${data.friend.name} to $targetGroupName"
                refresh()
            }
            // On failure, the error's userMessage replaces the message and the dialog stays open.
            // addingToGroup is reset in both cases.
            result.exceptionOrNull()?.let { _message.value = it.userMessage() }
            _addingToGroup.value = false
        }
    }

    /**
     * onDeleted is called from the coroutine, and only after the delete succeeds. A failure only
     * sets the message.
     */
    fun deleteFriend(onDeleted: () -> Unit) {
        viewModelScope.launch {
            val result = container.groups.delete(groupId)
            if (result.isSuccess) {
                _message.value = "Friend removed"
                onDeleted()
            }
            result.exceptionOrNull()?.let { _message.value = it.userMessage() }
        }
    }

    /**
     * Clears the one-shot message so the same text is not shown again.
     */
    fun consumeMessage() {
        _message.value = null
    }

    /**
     * An immutable snapshot that fetchDetails replaces whole on every successful load.
     */
    data class Data(
        val group: GroupDto,
        val friend: MemberDto,
        val expenses: List<ExpenseDto>,
        val paymentMethods: List<PaymentMethodDto>,
        val myNet: String,
        val currency: String,
        val otherGroups: List<GroupDto>,
    )
}
