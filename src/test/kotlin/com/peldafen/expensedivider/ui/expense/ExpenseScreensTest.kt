/*
 * Tests the add, edit and detail expense screens against the stub server. Each test builds a Trio,
 * shows one screen, drives its fields and buttons, and reads the saved expense back from the
 * server. add opens AddExpenseScreen and waits until all three members have loaded; saved waits
 * for onDone to set done before fetching. Shares are compared sorted, and photo picking goes
 * through a registry that answers at once with a temporary JPEG.
 */
package com.peldafen.expensedivider.ui.expense

import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.ExpenseDto
import com.peldafen.expensedivider.ui.Trio
import com.peldafen.expensedivider.ui.button
import com.peldafen.expensedivider.ui.showInApp
import com.peldafen.expensedivider.ui.until
import com.peldafen.expensedivider.ui.waitFor
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class ExpenseScreensTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { TestServer.start() }
    }

    @get:Rule val rule = createComposeRule()

    private var done = false

    /**
     * An expenseId opens the screen on that expense for editing, while null adds a new one; "3 of
     * 3 people" confirms the members loaded before typing starts.
     */
    private fun Trio.add(expenseId: Long? = null) {
        rule.showInApp { AddExpenseScreen(groupId, expenseId, onBack = {}, onDone = { done = true }) }
        rule.waitFor("3 of 3 people")
    }

    /**
     * Each test has one expense in its group, so first() is the one just saved or edited.
     */
    private fun Trio.saved(): ExpenseDto {
        rule.until { done }
        return ann.call { expenses(groupId) }.expenses.first()
    }

    /**
     * Amounts sorted as strings, e.g. 33.33, 33.33, 33.34 for 100 split three ways, whatever order
     * the splits come in.
     */
    private fun shares(e: ExpenseDto) = e.splits.map { it.amount }.sorted()

    /**
     * performTextInput appends, so these fields are expected to be empty; edits use
     * performTextReplacement instead.
     */
    private fun fill(title: String, amount: String) {
        rule.onNodeWithText("Expense name").performTextInput(title)
        rule.onNodeWithText("Amount").performTextInput(amount)
    }

    /** The per-person inputs: the three text fields before notes. */
    private fun rowInput(i: Int) = rule.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 4 + i] }

    @Test
    fun equalExpenseAmongThreeShowsItsSharesAndSaves() {
        val t = Trio().apply { add() }
        fill("Dinner", "100")
        // 100 over three leaves a cent over 99.99, so exactly one share shows 33.34 and two show
        // 33.33.
        rule.onAllNodesWithText("33.34", substring = true).fetchSemanticsNodes().let { assertEquals(1, it.size) }
        rule.onAllNodesWithText("33.33", substring = true).fetchSemanticsNodes().let { assertEquals(2, it.size) }
        rule.button("Add expense").performClick()
        val e = t.saved()
        assertEquals("Dinner", e.title)
        assertEquals(listOf("33.33", "33.33", "33.34"), shares(e))
    }

    @Test
    fun exactAmountsThatDoNotAddUpBlockSaveUntilTheyDo() {
        val t = Trio().apply { add() }
        fill("Taxi", "90")
        // Switches to exact amounts, which the server stores as splitType "exact".
        rule.onNodeWithText("Amounts").performClick()
        listOf("30", "30", "20").forEachIndexed { i, v -> rowInput(i).performTextInput(v) }
        // 30 + 30 + 20 = 80 of 90, so 10.00 is unassigned, and save stays disabled until the third
        // row becomes 30.
        rule.waitFor("10.00 left to assign")
        rule.button("Add expense").assertIsNotEnabled()
        rowInput(2).performTextReplacement("30")
        rule.button("Add expense").assertIsEnabled().performClick()
        val e = t.saved()
        assertEquals("exact", e.splitType)
        assertEquals(listOf("30.00", "30.00", "30.00"), shares(e))
    }

    @Test
    fun percentagesSplitEvenlyAddUpToOneHundred() {
        val t = Trio().apply { add() }
        fill("Hotel", "300")
        // In percentage mode save is disabled until Split evenly fills in 33.33, 33.33 and 33.34.
        rule.onNodeWithText("%").performClick()
        rule.button("Add expense").assertIsNotEnabled()
        rule.onNodeWithText("Split evenly").performClick()
        rule.onAllNodesWithText("33.33").fetchSemanticsNodes().let { assertEquals(2, it.size) }
        rule.onNodeWithText("33.34").assertExists()
        rule.button("Add expense").assertIsEnabled().performClick()
        val e = t.saved()
        // The percentages must total 10,000 basis points; the shares of 300 come out as 99.99,
        // 99.99 and 100.02, shown here in string order.
        assertEquals(10_000, e.splits.sumOf { Money.percentToBasisPoints(it.percent)!! })
        assertEquals(listOf("100.02", "99.99", "99.99"), shares(e))
    }

    @Test
    fun editingChangesTheAmount() {
        val t = Trio()
        // Lunch of 60 paid by Ann; raising it to 120 keeps the same id and gives three equal
        // shares of 40.00.
        val id = t.expense(t.ann, "60", "Lunch")
        t.add(id)
        rule.onNodeWithText("Lunch").assertExists()
        rule.onNodeWithText("Amount").performTextReplacement("120")
        rule.button("Save changes").performClick()
        val e = t.saved()
        assertEquals(id, e.id)
        assertEquals("120.00", e.amount)
        assertEquals(listOf("40.00", "40.00", "40.00"), shares(e))
    }

    @Test
    fun aReceiptPhotoUploadsAndShows() {
        val t = Trio()
        val id = t.expense(t.ann, "45")
        // A real 40 by 30 pixel JPEG, so the upload sends decodable image bytes.
        val jpeg = File.createTempFile("receipt", ".jpg").apply {
            ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", this)
        }
        // Instead of launching a picker, onLaunch answers at once with the temp file's Uri, which
        // the screen receives through LocalActivityResultRegistryOwner.
        val picker = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I,
                                             options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, Uri.fromFile(jpeg))
                }
            }
        }
        rule.showInApp {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
                AddExpenseScreen(t.groupId, id, onBack = {}, onDone = {})
            }
        }
        rule.waitFor("Add receipt")
        rule.onNodeWithText("Add receipt").performClick()
        // The button reads Replace receipt once the upload is done, and the server flag is checked
        // after that.
        rule.waitFor("Replace receipt")
        rule.onNodeWithContentDescription("Receipt").assertExists()
        assertTrue(t.ann.call { expense(id) }.expense.hasReceipt)
    }

    @Test
    fun detailShowsTheSharesAndDeleteRemovesTheExpense() {
        val t = Trio()
        val id = t.expense(t.bob, "90")
        var back = false
        // onEdit does nothing; only back is watched, since a finished delete calls onBack.
        rule.showInApp { ExpenseDetailScreen(id, onBack = { back = true }, onEdit = { _, _ -> }) }
        rule.waitFor("Paid by Bob")
        listOf("Ann", "Bob", "Cat").forEach { rule.onNodeWithText(it).assertExists() }
        // Bob paid 90 for three, so each share is 30.00; five nodes whose text contains 30.00 are
        // expected.
        assertEquals(5, rule.onAllNodesWithText("30.00", substring = true).fetchSemanticsNodes().size)
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.button("Delete", inDialog = true).performClick()
        rule.until { back }
        // The delete is checked on the server: the group has no expenses left.
        assertTrue(t.ann.call { expenses(t.groupId) }.expenses.isEmpty())
    }
}
