/*
 * Exercises the profile, payment-method and settings screens in Robolectric. Each test signs in
 * through TestServer, seeds data through the app's own repositories inside app { }, composes one
 * screen with showInApp and drives it by its visible text. It then checks the result both on
 * screen and through the app. TestServer is started once per class, and each test begins with the
 * app's session cleared. meStatus bypasses the app with a plain OkHttpClient, so a test can ask
 * the server directly whether an old access token still works after sign-out or account deletion.
 */
package com.peldafen.expensedivider.ui.profile

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.rememberNavController
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import com.peldafen.expensedivider.data.remote.ExpenseRequest
import com.peldafen.expensedivider.data.remote.ParticipantInput
import com.peldafen.expensedivider.data.remote.PaymentMethodRequest
import com.peldafen.expensedivider.data.remote.SettlementRequest
import com.peldafen.expensedivider.ui.app
import com.peldafen.expensedivider.ui.waitFor
import com.peldafen.expensedivider.ui.awaitTrue
import com.peldafen.expensedivider.ui.showInApp
import com.peldafen.expensedivider.ui.typeInto
import kotlinx.coroutines.flow.first
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Profile, payment methods and settings screens against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    @get:Rule val rule = createComposeRule()

    @Before fun signedOut() = app { sessionStore.clearSession() }

    /**
     * Reads the app's signed-in flag once. Inside awaitTrue it is polled repeatedly until sign-out
     * or deletion has gone through.
     */
    private fun signedIn() = app { auth.signedIn.first() }

    /** The HTTP status the server gives [token] for `users/me`. */
    private fun meStatus(token: String) = OkHttpClient().newCall(
        Request.Builder().url("${TestServer.server.baseUrl}/api/v1/users/me").header("Authorization", "Bearer $token").build(),
    ).execute().use { it.code }

    @Test fun profileShowsTheUserAndTheMethodCount() {
        val email = TestServer.email("gus")
        // Signs in with an explicit display name, which the profile must show as text.
        val me = TestServer.signIn(email, name = "Gus Grey").user
        app {
            // The username and both methods exist before the screen is composed, so its first load
            // already sees them. Each getOrThrow fails the test on an error result.
            auth.updateMe(username = "gus${me.id}").getOrThrow()
            users.createPaymentMethod(PaymentMethodRequest("upi", identifier = "gus@okbank")).getOrThrow()
            users.createPaymentMethod(PaymentMethodRequest("other", "Cash", instructions = "In person")).getOrThrow()
        }
        rule.showInApp { ProfileScreen(rememberNavController(), PaddingValues()) }
        rule.waitFor("Gus Grey")
        // The username is expected with an @ prefix.
        rule.onNodeWithText("@gus${me.id}").assertExists()
        rule.onNodeWithText(email).assertExists()
        // Two methods were created, one "upi" and one "other", so the profile must read "2 saved".
        rule.waitFor("2 saved")
    }

    @Test fun paymentMethodsAddEditRefuseAndDelete() {
        TestServer.signIn(TestServer.email("hal"))
        rule.showInApp { PaymentMethodsScreen(onBack = {}) }
        rule.waitFor("No payment methods")
        rule.onNodeWithText("Add a payment method").performClick()
        rule.typeInto("UPI ID", "hal@okbank")
        // performScrollTo brings Save into view before the click.
        rule.onNodeWithText("Save").performScrollTo().performClick()
        rule.waitFor("UPI · hal@okbank")

        // Tapping the row edits that same method. Switching it to a bank transfer must not add a
        // second one, which is why single() holds below.
        rule.onNodeWithText("UPI · hal@okbank").performClick()
        rule.onNodeWithText("Bank transfer").performClick()
        rule.typeInto("Account holder name", "Hal")
        rule.typeInto("Account number or IBAN", "12345678")
        // "x1" must be refused with the bank-code message, while "hdfc0001" is accepted and comes
        // back in uppercase as HDFC0001.
        rule.typeInto("IFSC / SWIFT / sort code (optional)", "x1")
        rule.onNodeWithText("Save").performScrollTo().performClick()
        rule.waitFor("Enter a valid bank code.")
        rule.typeInto("IFSC / SWIFT / sort code (optional)", "hdfc0001")
        rule.onNodeWithText("Save").performScrollTo().performClick()
        rule.waitFor("Bank transfer · A/C 12345678 · HDFC0001")
        val saved = app { users.paymentMethods() }.getOrThrow().single()
        // The stored record keeps the typed account number and holder name, and the bank code
        // uppercased.
        assertEquals(listOf("bank", "12345678", "Hal", "HDFC0001"), listOf(saved.type, saved.identifier, saved.accountHolder, saved.bankCode))

        rule.onNodeWithContentDescription("More actions").performClick()
        // Two clicks on Remove: the menu entry, then the Remove shown after it. onNodeWithText
        // needs exactly one match each time.
        rule.onNodeWithText("Remove").performClick()
        rule.onNodeWithText("Remove").performClick()
        rule.waitFor("No payment methods")
        assertEquals(0, app { users.paymentMethods() }.getOrThrow().size)
    }

    @Test fun signOutEndsTheSession() {
        // Keeps the tokens from this sign-in, so the access token can be tried directly once the
        // app has signed out.
        val auth = TestServer.signIn(TestServer.email("ivy"))
        rule.showInApp { SettingsScreen(onBack = {}, onPaymentMethods = {}, onChangeCurrency = {}) }
        rule.onNodeWithText("Sign out").performClick()
        rule.awaitTrue { !signedIn() }
        // A 401 shows that the sign-out ended the session on the server as well as in the app.
        assertEquals(401, meStatus(auth.accessToken))
    }

    @Test fun deleteAccountRefusedWhileUnsettledThenDone() {
        // bob must exist before jo names him as a group member. jo signs in last, so the app acts
        // for jo.
        val bob = TestServer.signIn(TestServer.email("bob")).user
        val auth = TestServer.signIn(TestServer.email("jo"))
        val jo = auth.user
        val g = app { groups.create(CreateGroupRequest("Trip", currency = "INR", memberIds = listOf(bob.id))) }.getOrThrow()
        app {
            // jo pays 100 and it is split equally between two people, so each owes 50 and jo is
            // owed 50.00 INR: a non-zero balance.
            expenses.create(g.id, ExpenseRequest("Cab", "100", "2025-03-01", jo.id, "equal",
                listOf(ParticipantInput(userId = jo.id), ParticipantInput(userId = bob.id)))).getOrThrow()
        }
        rule.showInApp { SettingsScreen(onBack = {}, onPaymentMethods = {}, onChangeCurrency = {}) }
        rule.onNodeWithText("Delete account").performClick()
        rule.typeInto("Type DELETE to confirm", "DELETE")
        rule.onNodeWithText("Delete for ever").performClick()
        // Deletion is refused while Trip is unsettled. The screen lists the group with jo's 50.00
        // INR, and jo stays signed in.
        rule.waitFor("• Trip (50.00 INR)")
        assertTrue(signedIn())

        // bob pays jo 50, which brings jo to 100 − 50 − 50 = 0 in Trip. The dialog is still open
        // with DELETE typed, so the same button is pressed again.
        app { balances.record(g.id, SettlementRequest(paidBy = bob.id, paidTo = jo.id, amount = "50", date = "2025-03-02")) }.getOrThrow()
        rule.onNodeWithText("Delete for ever").performClick()
        rule.awaitTrue { !signedIn() }
        // After the account is deleted, its old access token must also get 401.
        assertEquals(401, meStatus(auth.accessToken))
    }
}
