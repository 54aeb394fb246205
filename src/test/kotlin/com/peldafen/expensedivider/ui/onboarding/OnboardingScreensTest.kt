/*
 * Drives the first-run screens (currency choice, Google login, username and payment setup) in
 * Robolectric, composing each one alone with rule.showInApp and checking both what it shows and
 * what the app's auth and users objects report afterwards. TestServer is started once for the
 * class. Every test begins signed out, and a test that needs an account signs in through
 * TestServer before showing its screen. Screens report completion through callback lambdas that
 * set local flags, and awaitTrue polls those flags until they change.
 */
package com.peldafen.expensedivider.ui.onboarding

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.ui.app
import com.peldafen.expensedivider.ui.waitFor
import com.peldafen.expensedivider.ui.awaitTrue
import com.peldafen.expensedivider.ui.showInApp
import com.peldafen.expensedivider.ui.typeInto
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Currency, login, username and payment-setup screens against the stub server. */
@RunWith(RobolectricTestRunner::class)
class OnboardingScreensTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    @get:Rule val rule = createComposeRule()

    /**
     * Clears the app's session before each test, so no test inherits a sign-in from the one
     * before.
     */
    @Before fun signedOut() = app { sessionStore.clearSession() }

    /**
     * Shows CurrencyScreen, waits for the named entry so the click has a node to hit, picks it,
     * presses Continue, then blocks until onContinue has fired.
     */
    private fun pickCurrency(name: String) {
        // Set only by onContinue, so returning from awaitTrue means the screen finished rather
        // than merely accepting the clicks.
        var went = false
        rule.showInApp { CurrencyScreen(onContinue = { went = true }, onBack = null) }
        rule.waitFor(name)
        rule.onNodeWithText(name).performClick()
        rule.onNodeWithText("Continue").performClick()
        rule.awaitTrue { went }
    }

    @Test fun firstRunChoosesCurrencyAndGoesOn() {
        pickCurrency("Euro")
        // The label "Euro" picked on screen must be stored as the code "EUR", and currencyChosen
        // must record the choice even with nobody signed in.
        assertEquals("EUR", app { auth.currency.first() })
        assertTrue(app { auth.currencyChosen.first() })
    }

    @Test fun signedInChoiceBecomesTheAccountDefault() {
        // Signed in first, so the pick is also written to the account: auth.me() must then report
        // USD as defaultCurrency.
        TestServer.signIn(TestServer.email("cara"))
        pickCurrency("US Dollar")
        assertEquals("USD", app { auth.me() }.getOrThrow().defaultCurrency)
    }

    @Test fun signInWithTheStandInAccountGoesOnToUsername() {
        TestServer.googleAccount(TestServer.email("dina"))
        // Stays null until onAuthenticated fires. Its Boolean says whether a username is still
        // needed, and a fresh account must get true.
        var needsUsername: Boolean? = null
        rule.showInApp { LoginScreen(onAuthenticated = { needsUsername = it }, onChangeLanguage = {}) }
        rule.onNodeWithText("Continue with Google").performClick()
        rule.awaitTrue { needsUsername != null }
        assertEquals(true, needsUsername)
        assertTrue(app { auth.signedIn.first() })
    }

    @Test fun usernameIsSetAndInvalidOnesRefused() {
        // Signs in bob and gives him "bob<id>", so there is a well-formed username already held by
        // another account.
        val taken = "bob" + TestServer.signIn(TestServer.email("bob")).user.id
        app { auth.updateMe(username = taken) }.getOrThrow()
        // Signing in as erin afterwards makes the screen and the later auth.me() act for erin, not
        // bob.
        val me = TestServer.signIn(TestServer.email("erin")).user
        var done = false
        rule.showInApp { UsernameScreen(onContinue = { done = true }) }

        // Starts with a digit, so the screen must keep Continue disabled without the name being
        // submitted.
        rule.typeInto("Username", "9lives")
        rule.onNodeWithText("Continue").assertIsNotEnabled()
        // A well-formed name that bob holds passes the local check but is refused with the taken
        // message, and the screen must not complete.
        rule.typeInto("Username", taken)
        rule.onNodeWithText("Continue").performClick()
        rule.waitFor("That username is taken.")
        assertFalse(done)

        // Typed with a capital E. The saved username is expected in lowercase, and needsUsername
        // must turn false once it is set.
        rule.typeInto("Username", "Erin.${me.id}")
        rule.onNodeWithText("Continue").performClick()
        rule.awaitTrue { done }
        val saved = app { auth.me() }.getOrThrow()
        assertEquals("erin.${me.id}" to false, saved.username to saved.needsUsername)
    }

    @Test fun paymentSetupAddsUpiThenIsSeen() {
        TestServer.signIn(TestServer.email("finn"))
        var done = false
        // The trailing lambda is the screen's completion callback.
        rule.showInApp { PaymentSetupScreen { done = true } }
        rule.waitFor("Skip for now")
        rule.onNodeWithText("Add payment method").performClick()
        rule.typeInto("UPI ID", "finn@okbank")
        rule.onNodeWithText("Save").performClick()
        rule.waitFor("Continue")
        rule.onNodeWithText("finn@okbank").assertExists()
        rule.onNodeWithText("Continue").performClick()
        rule.awaitTrue { done }
        // Continuing after one save must both mark payment setup as seen and leave exactly one
        // method, the UPI ID, on the account.
        assertTrue(app { auth.paymentSetupSeen.first() })
        assertEquals(listOf("upi" to "finn@okbank"), app { users.paymentMethods() }.getOrThrow().map { it.type to it.identifier })
    }
}
