/*
 * Exercises the data layer end to end: each test signs users in against the shared stub server,
 * then drives the real repositories of the app's AppContainer and checks the replies. Switching
 * users means saving another AuthResponse into the session store, so every call after use(...)
 * runs as that user. The server lives for the whole JVM, so each user gets a fresh email. Errors
 * are read as ApiException codes or the keys of its fields map.
 */
package com.peldafen.expensedivider.data

import android.app.Activity
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.remote.ApiException
import com.peldafen.expensedivider.data.remote.AuthResponse
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import com.peldafen.expensedivider.data.remote.ExpenseRequest
import com.peldafen.expensedivider.data.remote.ParticipantInput
import com.peldafen.expensedivider.data.remote.PaymentMethodRequest
import com.peldafen.expensedivider.data.remote.SettlementRequest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The repositories through the app's own AppContainer against the stub server. */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    companion object {
        /**
         * Must run before Robolectric creates the Application, whose AppContainer needs the
         * base-URL property set here.
         */
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    /**
     * A getter rather than a stored value, so it always reads the container of the application
     * running the current test.
     */
    private val c: AppContainer get() = TestServer.container()
    private fun <T> run(block: suspend AppContainer.() -> T): T = runBlocking { c.block() }
    /**
     * Throws, failing the test, when the result succeeded or failed with something other than
     * ApiException.
     */
    private fun Result<*>.error() = exceptionOrNull() as ApiException
    /**
     * Makes the given user current: later calls carry that user's saved tokens.
     */
    private fun use(a: AuthResponse) = runBlocking { c.sessionStore.save(a) }
    private fun user(name: String) = TestServer.signIn(TestServer.email(name))

    /**
     * Clears any session left by an earlier test, so each test starts signed out.
     */
    @Before fun signedOut() = run { sessionStore.clearSession() }

    /** Alice, Bob and Carol in one INR group made by Alice; Alice is signed in at the end. */
    private fun trio(): Triple<List<AuthResponse>, Long, List<Long>> {
        // Alice signs in last, so she is the current user when the group is created and stays
        // signed in afterwards.
        val (b, cc) = user("bob") to user("carol")
        val a = user("alice")
        // memberIds lists only Bob and Carol; the next test shows the creator becomes the first
        // member, as admin.
        val g = run { groups.create(CreateGroupRequest("Trip", currency = "INR", memberIds = listOf(b.user.id, cc.user.id))) }.getOrThrow()
        return Triple(listOf(a, b, cc), g.id, listOf(a.user.id, b.user.id, cc.user.id))
    }

    private fun equal(g: Long, title: String, amount: String, payer: Long, vararg ids: Long) = run {
        expenses.create(g, ExpenseRequest(title, amount, "2025-03-01", payer, "equal", ids.map { ParticipantInput(userId = it) }))
    }.getOrThrow()

    @Test fun signInThroughGoogleReadMeAndSetUsername() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A null account means the chooser is dismissed, which surfaces as the cancelled code and
        // leaves no session.
        TestServer.googleAccount(null)
        assertEquals("cancelled", run { auth.signInWithGoogle(activity, deviceName) }.error().code)
        assertFalse(run { auth.signedIn.first() })

        val email = TestServer.email("alice")
        TestServer.googleAccount(email, "Alice Doe")
        val signed = run { auth.signInWithGoogle(activity, deviceName) }.getOrThrow()
        assertTrue(signed.isNewUser)
        assertTrue(run { auth.signedIn.first() })
        val me = run { auth.me() }.getOrThrow()
        assertEquals(email to "Alice Doe", me.email to me.name)
        assertTrue(me.needsUsername)

        // Including the id keeps the username unique on the shared server; sending it upper-case
        // and reading it back lower-case shows that case is normalised.
        val username = "alice${signed.user.id}"
        assertEquals(username, run { auth.updateMe(username = username.uppercase()) }.getOrThrow().username)
        assertFalse(run { auth.me() }.getOrThrow().needsUsername)
        // The same account signs in again: no new user.
        assertFalse(run { auth.signInWithGoogle(activity, deviceName) }.getOrThrow().isNewUser)

        // Bob, now current, cannot take Alice's username, and "1x" is refused too; both errors are
        // keyed by field.
        user("bob")
        assertTrue("username" in run { auth.updateMe(username = username) }.error().fields)
        assertTrue("username" in run { auth.updateMe(username = "1x") }.error().fields)
    }

    @Test fun groupsCreateAddMemberInviteByEmailAndAcceptByToken() {
        // Dan signs in before trio, so Alice is still the current user after it.
        val dan = user("dan")
        val (u, g, ids) = trio()
        assertEquals(listOf("admin", "member", "member"), run { groups.group(g) }.getOrThrow().members!!.map { it.role })
        // The member list comes back in order with Dan appended, and adding him again is refused.
        assertEquals(ids + dan.user.id, run { groups.addMember(g, dan.user.id) }.getOrThrow().map { it.id })
        assertEquals("already_member", run { groups.addMember(g, dan.user.id) }.error().code)

        val erin = TestServer.email("erin")
        val invite = run { groups.invite(g, " $erin ") }.getOrThrow()
        assertTrue(Regex("^${TestServer.server.baseUrl}/invite/[A-Za-z0-9_-]{43}$").matches(invite.url))
        assertTrue(invite.url in invite.shareText)
        assertEquals("email", run { groups.invite(g, "not-an-email") }.error().fields.keys.single())
        // Inviting the same address again reports resent with a new URL, and the first token no
        // longer resolves.
        val again = run { groups.invite(g, erin) }.getOrThrow()
        assertTrue(again.resent)
        assertEquals("not_found", run { groups.invitationPreview(invite.url.substringAfterLast('/')) }.error().code)
        val token = again.url.substringAfterLast('/')

        // The invitee holds a share before joining; it becomes hers on accept.
        val ex = run {
            // Erin is added by email, so her split is keyed e: until she joins; members are keyed
            // u: plus their id.
            expenses.create(g, ExpenseRequest("Cab", "10", "2025-03-02", ids[0], "equal",
                listOf(ParticipantInput(userId = ids[0]), ParticipantInput(email = erin))))
        }.getOrThrow()
        assertEquals(listOf("u:${ids[0]}", "e:$erin"), ex.splits.map { it.participant.key })
        assertEquals(1, run { groups.invitations(g) }.getOrThrow().single().expenseCount)

        // Bob is current, and the invitation for Erin's address refuses him with email_mismatch.
        use(u[1])
        assertEquals("email_mismatch", run { groups.acceptInvitation(token) }.error().code)
        val e = TestServer.signIn(erin)
        val preview = run { groups.invitationPreview(token) }.getOrThrow()
        assertTrue(preview.isOpen && preview.viewer!!.emailMatches && !preview.viewer!!.isMember)
        assertEquals("Trip", preview.group.name)
        val joined = run { groups.acceptInvitation(token) }.getOrThrow()
        assertTrue(e.user.id in joined.members!!.map { it.id })
        // Her net is -5.00 because the 10 cab is split equally between Alice, who paid, and Erin.
        assertEquals("-5.00", joined.myNet)
        // Accepting turns Erin's email split into a user split on the same expense.
        assertEquals(listOf("u:${ids[0]}", "u:${e.user.id}"), run { expenses.expense(ex.id) }.getOrThrow().splits.map { it.participant.key })
        assertTrue(run { groups.groups() }.getOrThrow().any { it.id == g })
        val after = run { groups.invitationPreview(token) }.getOrThrow()
        assertTrue(after.status == "accepted" && after.viewer!!.isMember)
        assertEquals("invitation_closed", run { groups.acceptInvitation(token) }.error().code)
        assertTrue(run { balances.balances(g) }.getOrThrow().balances.none { it.participant.isInvitee })
    }

    @Test fun expensesEqualExactPercentageThenBalancesAndDebts() {
        val (_, g, ids) = trio()
        val (a, b, cc) = ids
        // Equal splits add up to the total, 33.34 + 33.33 + 33.33 = 100; the balances below show
        // that Alice's share is the 33.34.
        assertEquals(listOf("33.34", "33.33", "33.33"), equal(g, "Dinner", "100", a, cc, b, a).splits.map { it.amount })
        val exact = run {
            expenses.create(g, ExpenseRequest("Hotel", "90.50", "2025-03-02", b, "exact",
                listOf(ParticipantInput(userId = b, amount = "30.50"), ParticipantInput(userId = cc, amount = "60"))))
        }.getOrThrow()
        assertEquals(listOf("30.50", "60.00"), exact.splits.map { it.amount })
        val pct = run {
            expenses.create(g, ExpenseRequest("Taxi", "10", "2025-03-03", cc, "percentage", listOf(
                ParticipantInput(userId = cc, percent = "33.33"), ParticipantInput(userId = a, percent = "33.33"),
                ParticipantInput(userId = b, percent = "33.34"))))
        }.getOrThrow()
        assertEquals(listOf("3.33", "3.34", "3.33"), pct.splits.map { it.amount })
        // Percents sent as 33.33, 33.33, 33.34 return as 33.33, 33.34, 33.33, so splits are not
        // listed in request order.
        assertEquals(listOf("33.33", "33.34", "33.33"), pct.splits.map { it.percent })
        assertEquals("3.33" to "-3.33", pct.myShare to pct.myNet)

        val bad = run {
            expenses.create(g, ExpenseRequest("", "10.001", "2025-03-03", a, "exact",
                listOf(ParticipantInput(userId = a, amount = "10"))))
        }.error()
        // Both problems are reported at once: the blank title and an INR amount with three
        // decimals.
        assertEquals(setOf("title", "amount"), bad.fields.keys)
        // Exact shares must sum to the total, so 9.99 against 10 is an amount error.
        assertTrue("amount" in run {
            expenses.create(g, ExpenseRequest("X", "10", "2025-03-03", a, "exact", listOf(ParticipantInput(userId = a, amount = "9.99"))))
        }.error().fields)

        // Alice: paid 100, owes 33.34 + 3.33 → +63.33. Bob: paid 90.50, owes 33.33 + 30.50 + 3.34 → +23.33.
        val bal = run { balances.balances(g) }.getOrThrow()
        // Carol paid 10 and owes 33.33 + 60.00 + 3.33, giving -86.66; the three nets sum to zero.
        assertEquals(listOf("63.33", "23.33", "-86.66"), bal.balances.map { it.net })
        assertEquals("200.50" to "63.33", bal.totalExpenses to bal.myNet)
        // Carol, the only debtor, pays each creditor directly; there is no debt between Alice and
        // Bob.
        assertEquals(listOf(Triple(cc, a, "63.33"), Triple(cc, b, "23.33")), bal.debts.map { Triple(it.from.id, it.to.id, it.amount) })
        assertEquals("63.33", run { groups.group(g) }.getOrThrow().myNet)
        assertEquals(listOf("Taxi", "Hotel", "Dinner"), run { expenses.list(g) }.getOrThrow().expenses.map { it.title })
    }

    @Test fun settlementRecordedByPayerIsPendingUntilTheReceiverConfirms() {
        val (u, g, ids) = trio()
        // 60 is split three ways, so Bob and Carol each owe Alice 20.
        equal(g, "Dinner", "60", ids[0], ids[0], ids[1], ids[2])
        use(u[1])
        // Bob records it as the payer, so it waits as pending.
        val s = run { balances.record(g, SettlementRequest(ids[1], ids[0], "20", "2025-03-04")) }.getOrThrow()
        assertEquals(listOf("pending", g), listOf(s.status, s.groupId))
        assertTrue(s.canCancel && !s.canConfirm)
        // A pending payment already counts, so Bob's -20 becomes 0.00.
        assertEquals("0.00", run { balances.balances(g) }.getOrThrow().myNet)
        assertEquals("forbidden", run { balances.setStatus(s.id, "confirmed") }.error().code)
        assertEquals("amount", run { balances.record(g, SettlementRequest(ids[1], ids[0], "-1", "2025-03-04")) }.error().fields.keys.single())

        use(u[0])
        assertTrue(run { balances.settlements(g) }.getOrThrow().settlements.single().canConfirm)
        assertEquals("confirmed", run { balances.setStatus(s.id, "confirmed") }.getOrThrow().status)
        // Alice is owed 40, minus Bob's 20, giving 20.00.
        assertEquals("20.00", run { balances.balances(g) }.getOrThrow().myNet)
        // Recorded by the receiver: confirmed at once. A rejected one stops counting.
        assertEquals("confirmed", run { balances.record(g, SettlementRequest(ids[2], ids[0], "5", "2025-03-05")) }.getOrThrow().status)
        use(u[2])
        // Carol records 15 herself, so it is pending; together with her earlier 5 it brings Alice
        // to 0.00 until it is rejected.
        val x = run { balances.record(g, SettlementRequest(ids[2], ids[0], "15", "2025-03-05")) }.getOrThrow()
        use(u[0])
        assertEquals("0.00", run { balances.balances(g) }.getOrThrow().myNet)
        run { balances.setStatus(x.id, "rejected") }.getOrThrow()
        val bal = run { balances.balances(g) }.getOrThrow()
        // After the rejection only Carol's 5 counts: she still owes Alice 15, and Bob is even.
        assertEquals(listOf("15.00", "0.00", "-15.00"), bal.balances.map { it.net })
        assertEquals(listOf("rejected", "confirmed", "confirmed"), run { balances.settlements(g) }.getOrThrow().settlements.map { it.status })
    }

    @Test fun activityAndDashboardAfterExpensesAndSettlements() {
        val (u, g, ids) = trio()
        // 1,500 is split three ways, so Bob and Carol each owe Alice 500.
        val e = equal(g, "Dinner", "1500", ids[0], ids[0], ids[1], ids[2])
        use(u[1])
        run { balances.record(g, SettlementRequest(ids[1], ids[0], "500", "2025-03-04")) }.getOrThrow()

        val bobFeed = run { feed.activity(g) }.getOrThrow().activity
        // Events come newest first, phrased for the viewer with "you", and amounts are formatted
        // with symbol and grouping.
        assertEquals("You recorded a payment of ₹500.00 from you to Alice", bobFeed[0].summary)
        assertEquals("Alice added \"Dinner\" (₹1,500.00) in \"Trip\"", bobFeed[1].summary)
        assertEquals(e.id to false, bobFeed[1].referenceId to bobFeed[1].isMine)
        assertEquals(g, bobFeed[1].group.id)
        val dashBob = run { feed.dashboard() }.getOrThrow()
        assertEquals("0.00", dashBob.totals.single().net)

        use(u[0])
        val mine = run { feed.activity() }.getOrThrow().activity
        assertEquals("You added \"Dinner\" (₹1,500.00) in \"Trip\"", mine[1].summary)
        assertTrue(mine[1].isMine)
        // before is exclusive: paging from the newest item starts at the next one.
        assertEquals(listOf(mine[1].id), run { feed.activity(before = mine[0].id) }.getOrThrow().activity.map { it.id }.take(1))
        val dash = run { feed.dashboard() }.getOrThrow()
        // Only Carol's 500 is still owed to Alice, and Alice owes nobody.
        assertEquals(Triple("500.00", "0.00", "500.00"), dash.totals.single().let { Triple(it.owedToYou, it.youOwe, it.net) })
        assertEquals(g, dash.recentGroups.first().id)
        assertEquals("Trip", dash.recentExpenses.first().groupName)

        use(u[2])
        val dashCarol = run { feed.dashboard() }.getOrThrow().totals.single()
        assertEquals("500.00" to "-500.00", dashCarol.youOwe to dashCarol.net)
    }

    @Test fun paymentMethodsAddRefuseBadUpiDeleteAndShowToDebtorsOnly() {
        val (u, g, ids) = trio()
        val upi = run { users.createPaymentMethod(PaymentMethodRequest("upi", identifier = "alice@okbank")) }.getOrThrow()
        // pn=Alice comes from the name signIn derives from the email.
        assertTrue(upi.upiUri!!.startsWith("upi://pay?pa=alice@okbank&pn=Alice&cu=INR"))
        // A UPI identifier with this handle is refused, keyed under identifier.
        val bad = run { users.createPaymentMethod(PaymentMethodRequest("upi", identifier = "alice@1bank")) }.error()
        assertEquals("identifier", bad.fields.keys.single())
        assertEquals(setOf("identifier", "accountHolder"),
            run { users.createPaymentMethod(PaymentMethodRequest("bank", identifier = "12")) }.error().fields.keys)
        val bank = run { users.createPaymentMethod(PaymentMethodRequest("bank", identifier = "GB29 NWBK 6016", accountHolder = "Alice")) }.getOrThrow()
        assertEquals(listOf(upi.id, bank.id), run { users.paymentMethods() }.getOrThrow().map { it.id })

        equal(g, "Dinner", "30", ids[0], ids[0], ids[1], ids[2])
        // As creditor, Alice sees no payment methods on debts; they are shown only to the debtor.
        assertTrue(run { balances.balances(g) }.getOrThrow().debts.all { it.paymentMethods == null })
        use(u[1])
        val debt = run { balances.balances(g) }.getOrThrow().debts.single { it.from.id == ids[1] }
        assertEquals(listOf(upi.id, bank.id), debt.paymentMethods!!.map { it.id })
        // The UPI link carries Bob's debt as the amount: 30 / 3 = 10.00.
        assertTrue(debt.paymentMethods!![0].upiUri!!.endsWith("&am=10.00"))
        assertTrue(run { users.paymentMethods() }.getOrThrow().isEmpty())
        // Bob cannot delete Alice's method; the call answers not_found.
        assertEquals("not_found", run { users.deletePaymentMethod(upi.id) }.error().code)

        use(u[0])
        run { users.deletePaymentMethod(upi.id) }.getOrThrow()
        assertEquals(listOf(bank.id), run { users.paymentMethods() }.getOrThrow().map { it.id })
    }

    @Test fun expiredAccessTokenIsRefreshedOnceAndTheCallSucceeds() {
        val a = user("alice")
        // The next call now needs a refresh, as the refresh counter checks show.
        TestServer.server.expireAccessTokens()
        val before = TestServer.server.refreshCount
        assertEquals(a.user.id, run { auth.me() }.getOrThrow().id)
        assertEquals(before + 1, TestServer.server.refreshCount)
        val s = run { sessionStore.currentSession() }!!
        assertTrue(s.refreshToken != a.refreshToken && s.accessToken != a.accessToken)
        run { auth.me() }.getOrThrow()
        assertEquals(before + 1, TestServer.server.refreshCount)

        // A rotated-out refresh token is refused: the session is cleared.
        use(a)
        // use(a) restored the first sign-in's tokens, bringing back a refresh token that has
        // already been rotated away, and the access token is expired again.
        TestServer.server.expireAccessTokens()
        // The refused refresh ends the call with unauthorized and clears the session.
        assertEquals("unauthorized", run { auth.me() }.error().code)
        assertFalse(run { auth.signedIn.first() })
    }

    @Test fun deletingTheAccountIsRefusedWhileAGroupIsUnsettled() {
        val (u, g, ids) = trio()
        // Bob paid 30 shared with Alice, so Alice's net in Trip is -15.00.
        equal(g, "Dinner", "30", ids[1], ids[0], ids[1])
        val refused = run { auth.deleteAccount() }.error()
        assertEquals("unsettled_balances", refused.code)
        // Each unsettled group is reported as its name with Alice's net and the currency.
        assertEquals(listOf("Trip (-15.00 INR)"), refused.unsettledGroups())
        assertTrue(run { auth.signedIn.first() })

        use(u[1])
        // Bob is the receiver, so this payment is confirmed at once and Alice is settled.
        run { balances.record(g, SettlementRequest(ids[0], ids[1], "15", "2025-03-04")) }.getOrThrow()
        use(u[0])
        run { auth.deleteAccount() }.getOrThrow()
        assertFalse(run { auth.signedIn.first() })
        use(u[1])
        assertEquals(listOf(ids[1], ids[2]), run { groups.members(g) }.getOrThrow().map { it.id })
        assertNull(run { users.search(u[0].user.email) }.getOrThrow().firstOrNull())
    }
}
