/*
 * Checks received invitations on the Groups tab. Carol creates two groups and invites one email to
 * each, the app starts as Alice with that email, and she declines one and accepts the other. The
 * server's lists are checked after each step.
 */
package com.peldafen.expensedivider.ui

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Groups tab's received invitations, from MainActivity's start against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h1600dp")
class GroupsTabTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    @get:Rule val rule = createEmptyComposeRule()

    @Test fun declineOneInvitationAndAcceptAnotherToLandInTheGroup() {
        val email = TestServer.email("alice")
        val (flat, club) = uniq("Flat") to uniq("Club")
        // user("Carol") runs for each group before the api{} calls, so those calls are made as
        // Carol.
        val ids = listOf(flat, club).map { name ->
            user("Carol")
            val g = api { groups.create(CreateGroupRequest(name)) }.getOrThrow()
            api { groups.invite(g.id, email) }.getOrThrow()
            g.id
        }
        // Same email as the invitations, so both show for Alice.
        returningUser("Alice", email)
        launch()
        rule.waitFor("Activity")
        rule.onNode(hasText("Groups") and isSelectable()).performClick()
        rule.waitFor(club)
        // Uses the server's order to pick the matching Decline button, which assumes the screen
        // lists invitations in that same order.
        val clubAt = api { groups.receivedInvitations() }.getOrThrow().indexOfFirst { it.group.name == club }
        rule.onAllNodesWithText("Decline")[clubAt].performClick()
        // The declined group's name must disappear from the screen.
        rule.waitGone(club)
        assertEquals(listOf(flat), api { groups.receivedInvitations() }.getOrThrow().map { it.group.name })

        // Only one invitation is left, so there is a single Accept button.
        rule.onNodeWithText("Accept").performClick()
        rule.waitFor("2 members")
        rule.waitFor(flat)
        val mine = api { groups.groups() }.getOrThrow().map { it.id }
        // Only the accepted group lists Alice as a member. The declined one does not.
        assertTrue(ids[0] in mine && ids[1] !in mine)
        assertTrue(api { groups.receivedInvitations() }.getOrThrow().isEmpty())
    }
}
