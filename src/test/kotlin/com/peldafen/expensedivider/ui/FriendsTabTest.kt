/*
 * Tests the Friends tab against the stub server: adding a friend found by search, inviting by
 * email, a refused invite, removing a friend, and a friend's detail. A friend is stored as a group
 * described "[direct]". direct() filters on that, so each test checks the server through api{}
 * after the UI step. Each test starts the app as a new returning user, so the tab first shows its
 * empty state.
 */
package com.peldafen.expensedivider.ui

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import com.peldafen.expensedivider.data.remote.ExpenseRequest
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.data.remote.ParticipantInput
import com.peldafen.expensedivider.data.remote.PaymentMethodRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The Friends tab and a friend's detail, from MainActivity's start against the stub server. */
@RunWith(RobolectricTestRunner::class)
class FriendsTabTest {
    companion object {
        /**
         * Runs once before the first test of the class.
         */
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    @get:Rule val rule = createEmptyComposeRule()

    /**
     * getOrThrow makes a failed fetch fail the test instead of returning an empty list.
     */
    private fun direct(): List<GroupDto> = api { groups.groups() }.getOrThrow().filter { it.description == "[direct]" }

    private fun openFriends() {
        launch()
        rule.waitFor("Activity")
        // isSelectable picks the bottom-bar item and not other text reading "Friends".
        rule.onNode(hasText("Friends") and isSelectable()).performClick()
    }

    /** Friends tab, Add friend, [query] typed; the search runs after its 250 ms debounce. */
    private fun openAddFriend(query: String) {
        openFriends()
        // Waiting for the empty state makes sure the tab has loaded before Add friend is pressed.
        // Callers must therefore have no friends yet.
        rule.waitFor("No friends yet")
        rule.onNode(hasContentDescription("Add friend")).performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement(query)
        // 300 ms is past the 250 ms debounce, and both clocks are moved so the search fires.
        rule.mainClock.advanceTimeBy(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    @Test fun addFriendFoundBySearch() {
        val carl = TestServer.signIn(TestServer.email("Carl"))
        returningUser("Rae")
        openAddFriend(carl.user.email)
        rule.waitFor("Carl")
        // The Add button in Carl's search result row.
        rule.onNode(hasText("Add") and hasClickAction()).performClick()
        // After adding, the friend's detail with Settle up opens.
        rule.waitFor("Settle up")
        // single() also asserts that exactly one direct group was created.
        assertTrue(carl.user.id in api { groups.members(direct().single().id) }.getOrThrow().map { it.id })
    }

    @Test fun addFriendByEmailInvitesThem() {
        val email = TestServer.email("Dana")
        returningUser("Sam")
        openAddFriend(email)
        rule.onNodeWithText("Invite by email").performClick()
        rule.waitFor("Settle up")
        // The email was not found as a user, so the friend group holds exactly one invitation, for
        // that email.
        assertEquals(listOf(email), api { groups.invitations(direct().single().id) }.getOrThrow().map { it.email })
    }

    @Test fun inviteByEmailTheServerRefusesShowsWhyAndAddsNoFriend() {
        // Inviting the user's own email makes the server refuse. Its message is shown and no
        // direct group is left behind.
        val me = returningUser("Ivy")
        openAddFriend(me.user.email)
        rule.onNodeWithText("Invite by email").performClick()
        rule.waitFor("That person is already in this group.")
        assertTrue(direct().isEmpty())
    }

    @Test fun removeAFriend() {
        // The same name is used as Bob's display name, the direct group's name and the Remove
        // content description.
        val name = uniq("Bob")
        val bob = TestServer.signIn(TestServer.email("bob"), name)
        returningUser("Alice")
        // The direct group makes Bob a friend before the app opens.
        api { groups.create(CreateGroupRequest(name, description = "[direct]", memberIds = listOf(bob.user.id))) }.getOrThrow()
        openFriends()
        rule.waitFor(name)
        rule.onNodeWithContentDescription("Remove $name").performClick()
        // The first click opens a confirmation, and this one confirms it.
        rule.onNodeWithText("Remove").performClick()
        rule.waitFor("No friends yet")
        assertTrue(direct().isEmpty())
    }

    @Test fun friendDetailShowsBalanceAndUpiAndOpensSettleUp() {
        val name = uniq("Bob")
        // The UPI id is built from the name, e.g. "bob…@okbank" in lower case.
        val upi = "${name.lowercase()}@okbank"
        val bob = TestServer.signIn(TestServer.email("bob"), name)
        // Created before returningUser, so the payment method is Bob's, and his detail must show
        // it.
        api { users.createPaymentMethod(PaymentMethodRequest(type = "upi", identifier = upi)) }.getOrThrow()
        val alice = returningUser("Alice")
        val g = api { groups.create(CreateGroupRequest(name, description = "[direct]", memberIds = listOf(bob.user.id))) }.getOrThrow()
        // Switches the api{} caller to Bob so he is the one who adds the expense. use(alice)
        // switches back.
        use(bob)
        api {
            // 200.00 split equally between Bob and Alice leaves Alice owing 100.00.
            expenses.create(g.id, ExpenseRequest("Cab", "200.00", "2025-03-01", bob.user.id, "equal",
                listOf(ParticipantInput(userId = bob.user.id), ParticipantInput(userId = alice.user.id))))
        }.getOrThrow()
        use(alice)
        openFriends()
        rule.waitFor(name)
        rule.onNodeWithText(name).performClick()
        rule.waitFor("You owe")
        // Both substrings must sit in the same node.
        rule.onNode(hasText("You owe", substring = true) and hasText("100.00", substring = true)).assertExists()
        rule.onNodeWithText(upi).assertExists()
        rule.onNodeWithText("Settle up").performClick()
        rule.waitFor("Record payment")
        // Settle up prefills the amount owed, 100.00.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            rule.onAllNodes(hasSetTextAction() and hasText("100.00")).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
