/*
 * Checks the main screen from MainActivity's start against the stub server: the bottom bar, Home's
 * totals and its add-expense picker, the Activity list, and Profile after a currency change.
 * dinner() prepares server data and launches, so each test that uses it starts already on Home.
 */
package com.peldafen.expensedivider.ui

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import com.peldafen.expensedivider.data.remote.ExpenseRequest
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.data.remote.ParticipantInput
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The main screen's bottom bar, the Home tab and the Activity tab, from MainActivity's start against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h1600dp")
class MainTabsTest {
    companion object {
        /**
         * Runs once before the first test of the class.
         */
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    @get:Rule val rule = createEmptyComposeRule()

    /**
     * isSelectable keeps the match to the bottom-bar item, since the same label can appear
     * elsewhere.
     */
    private fun tab(label: String) = rule.onNode(hasText(label) and isSelectable())

    /** Alice and Bob in a new INR group where Alice paid 300.00 for dinner, split equally; the app started as Alice. */
    private fun dinner(): Pair<GroupDto, String> {
        // Bob is created before Alice becomes the app's user.
        val bob = user("Bob")
        val me = returningUser("Alice").user.id
        val trip = uniq("Trip")
        val dinner = uniq("Dinner")
        val g = api { groups.create(CreateGroupRequest(trip, currency = "INR", memberIds = listOf(bob.user.id))) }.getOrThrow()
        api {
            // 300.00 paid by Alice and split equally means Bob owes her 150.00.
            expenses.create(g.id, ExpenseRequest(dinner, "300.00", "2025-03-01", me, "equal",
                listOf(ParticipantInput(userId = me), ParticipantInput(userId = bob.user.id))))
        }.getOrThrow()
        // Launching last means the first load already sees the group and the expense.
        launch()
        return g to dinner
    }

    @Test fun bottomBarSwitchesTabs() {
        returningUser("Alice")
        launch()
        rule.waitFor("Expense Divider")
        tab("Groups").performClick()
        rule.onNodeWithContentDescription("New group").assertExists()
        tab("Groups").assertIsSelected()
        tab("Friends").performClick()
        rule.onNodeWithContentDescription("Add friend").assertExists()
        tab("Activity").performClick()
        // A new user's Activity tab shows its empty state.
        rule.waitFor("Nothing here yet")
        tab("Home").performClick()
        rule.waitFor("Expense Divider")
        tab("Home").assertIsSelected()
    }

    @Test fun homeShowsTotalsRecentGroupAndExpenseAndPickerOpensAddExpense() {
        val (g, dinner) = dinner()
        rule.waitFor(dinner)
        rule.onNodeWithText(g.name).assertExists()
        rule.onNodeWithText("Overall · INR").assertExists()
        // The total's net and "you are owed", and my balance in the group.
        assertTrue(rule.onAllNodes(hasText("150.00", substring = true)).fetchSemanticsNodes().size >= 3)

        rule.onNodeWithText("Add expense", useUnmergedTree = true).performClick()
        // The picker is a dialog listing the group, and the wait runs until that entry exists.
        rule.waitUntil(10_000) {
            rule.onAllNodes(hasText(g.name) and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNode(hasText(g.name) and hasAnyAncestor(isDialog())).performClick()
        rule.waitFor("Expense name")
        // Opening from the picker selects both members, "2 of 2 people".
        rule.waitFor("2 of 2 people")
    }

    @Test fun activityListsWhatHappenedAndOpensItsGroup() {
        val (g, dinner) = dinner()
        rule.waitFor("Expense Divider")
        tab("Activity").performClick()
        rule.waitFor(dinner)
        // The Activity row holds the title among other text, so the match is by substring.
        rule.onNode(hasText(dinner, substring = true)).performClick()
        // The row opens the group's detail.
        rule.waitFor("2 members")
        rule.waitFor(g.name)
    }

    @Test fun profileReloadsWhenTheUserComesBackFromChangingTheCurrency() {
        returningUser("Alice")
        launch()
        rule.waitFor("Expense Divider")
        tab("Profile").performClick()
        // Alice starts with INR as her default currency.
        rule.waitFor("INR (₹) · used for new groups")
        rule.onNodeWithText("Default currency").performClick()
        rule.waitFor("Japanese Yen")
        rule.onNodeWithText("Japanese Yen").performClick()
        rule.onNodeWithText("Continue").performClick()
        // Showing JPY after Continue proves Profile reloaded when the user came back.
        rule.waitFor("JPY (¥) · used for new groups")
    }
}
