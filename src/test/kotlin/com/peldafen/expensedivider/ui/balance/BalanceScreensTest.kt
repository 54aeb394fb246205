/*
 * Tests the balance, settle-up and payment-history screens against the stub server. Each test
 * builds a fresh Trio and adds expenses or settlements through it. It then shows one screen with
 * showInApp and reads the settlements back from the server through held. Screens report completion
 * through callbacks that set done or swap the shown screen, and the tests wait on those callbacks
 * or on visible text before asserting. The server starts once for the class, and each test makes
 * its own Trio.
 */
package com.peldafen.expensedivider.ui.balance

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.Dates
import com.peldafen.expensedivider.data.remote.CreateInvitationRequest
import com.peldafen.expensedivider.data.remote.ExpenseRequest
import com.peldafen.expensedivider.data.remote.ParticipantInput
import com.peldafen.expensedivider.ui.Trio
import com.peldafen.expensedivider.ui.button
import com.peldafen.expensedivider.ui.showInApp
import com.peldafen.expensedivider.ui.until
import com.peldafen.expensedivider.ui.waitFor
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The qualifiers give every test in the class a 400dp by 1600dp screen.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class BalanceScreensTest {
    companion object {
        /**
         * Runs once before any test of the class; the server then serves all of them.
         */
        @JvmStatic @BeforeClass fun server() { TestServer.start() }
    }

    @get:Rule val rule = createComposeRule()

    /**
     * Set by the onDone callback of the shown screen; rule.until waits on it before the server is
     * read.
     */
    private var done = false

    /** Each settlement on the server as "payer→receiver amount status". */
    private fun Trio.held(): List<String> {
        // An id outside the three users prints as null, so an unexpected payer or receiver shows
        // up in the assertion message.
        val names = mapOf(ann.id to "Ann", bob.id to "Bob", cat.id to "Cat")
        return settlements().map { "${names[it.paidBy.id]}→${names[it.paidTo.id]} ${it.amount} ${it.status}" }
    }

    /**
     * Matches a node whose text holds both the label and the value, e.g. the "Paid by" field
     * showing "Ann", and fails if there is none.
     */
    private fun field(label: String, value: String) = rule.onNode(hasText(label) and hasText(value)).assertExists()

    @Test
    fun balancesShowWhoPaysWhomAndMarkPaidOpensSettleUpTheRightWayRound() {
        // Bob pays 90 split three ways, so Ann and Cat each owe Bob 30.00; Ann is the signed-in
        // user, shown as "you".
        val t = Trio()
        t.expense(t.bob, "90")
        rule.showInApp {
            // Holds the (to, from, amount) that onSettle passes. Once set, it replaces the
            // balances with SettleScreen, which takes from and to in the other order. The fields
            // checked below prove the order: Ann pays and Bob receives.
            var settle by remember { mutableStateOf<Triple<Long?, Long?, String?>?>(null) }
            val s = settle
            if (s == null) {
                BalancesScreen(t.groupId, onBack = {}, onSettle = { to, from, amount -> settle = Triple(to, from, amount) }, onHistory = {})
            } else {
                SettleScreen(t.groupId, initialFrom = s.second, initialTo = s.first, initialAmount = s.third, onBack = {}, onDone = {})
            }
        }
        rule.waitFor("You owe Bob")
        rule.onNodeWithText("Cat owes Bob").assertExists()
        val list = rule.onNode(hasScrollAction())
        // Scrolls Ann's row and then its Mark paid button into view before the click.
        list.performScrollToNode(hasText("Ann (you)"))
        list.performScrollToNode(hasText("Mark paid"))
        rule.onNodeWithText("Mark paid").performClick()
        rule.waitFor("Record a payment")
        field("Paid by", "Ann")
        field("Paid to", "Bob")
        field("Amount", "30.00")
    }

    @Test
    fun settleUpRecordsAPaymentThatWaitsForTheReceiver() {
        val t = Trio()
        // Ann owes Bob 30.00. Recorded with Ann as payer, the payment is expected to stay pending
        // as the only settlement.
        t.expense(t.bob, "90")
        rule.showInApp { SettleScreen(t.groupId, null, null, null, onBack = {}, onDone = { done = true }) }
        rule.waitFor("Ann → Bob")
        field("Paid to", "Bob")
        rule.button("Record payment").performClick()
        rule.until { done }
        assertEquals(listOf("Ann→Bob 30.00 pending"), t.held())
    }

    @Test
    fun settleUpRecordsABatchOfTwoDebts() {
        val t = Trio()
        t.expense(t.bob, "90")
        // Bob pays 90 and Cat pays 60, a share of 50 each. Bob is up 40, Cat is up 10 and Ann is
        // down 50, so the batch is Ann→Bob 40.00 and Ann→Cat 10.00. The result is sorted so that
        // the server's order does not matter.
        t.expense(t.cat, "60")
        rule.showInApp { SettleScreen(t.groupId, null, null, null, onBack = {}, onDone = { done = true }) }
        rule.waitFor("Ann → Cat")
        rule.onNodeWithText("Ann → Bob").assertExists()
        rule.button("Record selected").performClick()
        rule.until { done }
        assertEquals(listOf("Ann→Bob 40.00 pending", "Ann→Cat 10.00 pending"), t.held().sorted())
    }

    @Test
    fun settleUpBatchRetriedAfterOneDebtFailsRecordsNoDebtTwice() {
        val t = Trio()
        // Dee is only invited by email and is not a member, yet takes a third of the 90 Taxi, so
        // the settle list holds a debt with Dee as payer next to Bob's.
        val dee = TestServer.email("Dee")
        t.ann.call { createInvitation(t.groupId, CreateInvitationRequest(dee)) }
        t.ann.call {
            createExpense(t.groupId, ExpenseRequest("Taxi", "90", Dates.todayIso(), t.ann.id, "equal",
                listOf(ParticipantInput(userId = t.ann.id), ParticipantInput(userId = t.bob.id), ParticipantInput(email = dee))))
        }
        rule.showInApp { SettleScreen(t.groupId, null, null, null, onBack = {}, onDone = { done = true }) }
        rule.waitFor("Bob → Ann")
        // The first batch fails on Dee's debt with the error waited for below; the second submit
        // must not record Bob's debt again.
        rule.button("Record selected").performClick()
        rule.waitFor("The payer must be a member of the group.")
        rule.button("Record selected").performClick()
        // Waits for "Record selected" to be enabled again, which signals that the retried submit
        // has finished.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Record selected", substring = true) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // One settlement in all: Bob's 30.00 to Ann, recorded once, with status confirmed.
        assertEquals(listOf("Bob→Ann 30.00 confirmed"), t.held())
    }

    @Test
    fun paymentHistoryConfirmsRejectsCancelsAndShowsMore() {
        // Thirty-three settlements, with 7.77 the oldest; the test reaches it only after "Show
        // more".
        val t = Trio()
        t.settle(t.ann, t.bob, "7.77")
        repeat(29) { t.settle(t.ann, t.bob, "1") }
        t.settle(t.bob, t.ann, "10")
        t.settle(t.bob, t.ann, "20")
        t.settle(t.ann, t.cat, "30")
        rule.showInApp { SettlementsScreen(t.groupId, onBack = {}) }
        rule.waitFor("Confirm receipt")
        // The list runs newest first. So the first Confirm receipt is Bob's 20.00 to Ann, the
        // first Reject then his 10.00, and the first Cancel payment Ann's 30.00 to Cat, as held
        // shows below.
        rule.onAllNodesWithText("Confirm receipt")[0].performClick()
        rule.button("Confirm", inDialog = true).performClick()
        rule.waitFor("Payment confirmed")
        // Waits until one Confirm receipt is left, so the list has refreshed before Reject[0] is
        // picked.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Confirm receipt").fetchSemanticsNodes().size == 1 }
        rule.onAllNodesWithText("Reject")[0].performClick()
        rule.button("Reject", inDialog = true).performClick()
        rule.waitFor("Payment rejected")
        rule.onAllNodesWithText("Cancel payment")[0].performClick()
        rule.button("Cancel payment", inDialog = true).performClick()
        rule.waitFor("Payment cancelled")
        val held = t.held()
        assertEquals(listOf("Ann→Cat 30.00 cancelled", "Bob→Ann 20.00 confirmed", "Bob→Ann 10.00 rejected"), held.take(3))
        val list = rule.onNode(hasScrollAction())
        list.performScrollToNode(hasText("Show more"))
        rule.onNodeWithText("Show more").performClick()
        rule.waitUntil(10_000) {
            // performScrollToNode throws while no node holds 7.77, so runCatching turns each miss
            // into another poll until the older payments arrive.
            runCatching { list.performScrollToNode(hasText("7.77", substring = true)) }.isSuccess
        }
    }
}
