package com.peldafen.expensedivider.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import com.peldafen.expensedivider.data.remote.ExpenseRequest
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.data.remote.ParticipantInput
import com.peldafen.expensedivider.data.remote.PaymentMethodRequest
import com.peldafen.expensedivider.ui.friends.FriendDetailScreen
import com.peldafen.expensedivider.ui.friends.FriendsScreen
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Friends tab and a friend's detail against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h1600dp")
class FriendsTabTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    @get:Rule val rule = createComposeRule()

    private val friendRoute = "friend/{groupId}"
    private fun direct(): List<GroupDto> = api { groups.groups() }.getOrThrow().filter { it.description == "[direct]" }

    @Test fun removeAFriend() {
        val name = uniq("Bob")
        val bob = TestServer.signIn(TestServer.email("bob"), name)
        user("Alice")
        api { groups.create(CreateGroupRequest(name, description = "[direct]", memberIds = listOf(bob.user.id))) }.getOrThrow()
        rule.show(friendRoute) { FriendsScreen(it, PaddingValues()) }
        rule.waitFor(name)
        rule.onNodeWithContentDescription("Remove $name").performClick()
        rule.onNodeWithText("Remove").performClick()
        rule.waitFor("No friends yet")
        assertTrue(direct().isEmpty())
    }

    @Test fun friendDetailShowsBalanceAndUpiAndOpensSettleUp() {
        val name = uniq("Bob")
        val upi = "${name.lowercase()}@okbank"
        val bob = TestServer.signIn(TestServer.email("bob"), name)
        api { users.createPaymentMethod(PaymentMethodRequest(type = "upi", identifier = upi)) }.getOrThrow()
        val alice = user("Alice")
        val g = api { groups.create(CreateGroupRequest(name, description = "[direct]", memberIds = listOf(bob.user.id))) }.getOrThrow()
        use(bob)
        api {
            expenses.create(g.id, ExpenseRequest("Cab", "200.00", "2025-03-01", bob.user.id, "equal",
                listOf(ParticipantInput(userId = bob.user.id), ParticipantInput(userId = alice.user.id))))
        }.getOrThrow()
        use(alice)
        val settle = "group/{groupId}/settle?to={to}&from={from}&amount={amount}"
        rule.show(settle) { FriendDetailScreen(g.id, it) }
        rule.waitFor("You owe")
        rule.onNode(hasText("You owe", substring = true) and hasText("100.00", substring = true)).assertExists()
        rule.onNodeWithText(upi).assertExists()
        rule.onNodeWithText("Settle up").performClick()
        rule.waitFor("at $settle amount=100.00 from=0 groupId=${g.id} to=${bob.user.id}")
    }
}
