/*
 * Tests the group screens against the stub server through the app's AppContainer, using local
 * helpers. user signs accounts in, and most tests sign their acting account in last, so the
 * screens and run calls work as that account. Setup and checks go through run, which blocks on
 * repository calls that return Result. until polls in real time, pumping the compose clock and the
 * main looper where network replies are posted. State held outside show, such as editing, token or
 * route, lets a test change what the screen shows partway through.
 */
package com.peldafen.expensedivider.ui.groups

import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import android.os.Looper
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.peldafen.expensedivider.AppContainer
import com.peldafen.expensedivider.TestServer
import com.peldafen.expensedivider.data.remote.ApiException
import com.peldafen.expensedivider.data.remote.AuthResponse
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import com.peldafen.expensedivider.data.remote.ExpenseRequest
import com.peldafen.expensedivider.data.remote.ParticipantInput
import com.peldafen.expensedivider.ui.common.LocalContainer
import com.peldafen.expensedivider.ui.invite.InviteScreen
import com.peldafen.expensedivider.ui.theme.ExpenseDividerTheme
import java.awt.image.BufferedImage
import java.io.File
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The group screens against the stub server, through the app's own AppContainer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class GroupScreensTest {
    companion object {
        /**
         * Starts the shared stub server once before the class's tests.
         */
        @BeforeClass @JvmStatic fun server() { TestServer.start() }
    }

    @get:Rule val rule = createComposeRule()
    /**
     * Read from TestServer on each use rather than stored.
     */
    private val c: AppContainer get() = TestServer.container()
    /**
     * Blocks the test thread on a suspending container call; callers unwrap the Result with
     * getOrThrow or code.
     */
    private fun <T> run(block: suspend AppContainer.() -> T): T = runBlocking { c.block() }
    /**
     * The username is the email's local part with dots turned into underscores; username = false
     * signs in with none.
     */
    private fun user(name: String, username: Boolean = true): AuthResponse {
        val email = TestServer.email(name)
        return TestServer.signIn(email, username = if (username) email.substringBefore('@').replace('.', '_') else null)
    }
    /**
     * Creates an INR group as the signed-in user with the given extra members and returns its id;
     * a failure throws.
     */
    private fun group(name: String, vararg members: Long) =
        run { groups.create(CreateGroupRequest(name, currency = "INR", memberIds = members.toList())) }.getOrThrow().id
    /**
     * The error code of a failed call, e.g. "not_found"; the failure has to be an ApiException.
     */
    private fun Result<*>.code() = (exceptionOrNull() as ApiException).code
    /**
     * A null member list counts as no members.
     */
    private fun memberIds(g: Long) = run { groups.group(g) }.getOrThrow().members.orEmpty().map { it.id }

    private fun show(content: @Composable () -> Unit) = rule.setContent {
        CompositionLocalProvider(LocalContainer provides c) { ExpenseDividerTheme { content() } }
    }
    /** Waits in real time for [cond], running what the network replies post to the main looper meanwhile. */
    private fun until(cond: () -> Boolean) {
        // The deadline is 15 s of wall-clock time; on expiry the failure message prints the whole
        // semantics tree.
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out on:\n" + rule.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
            // Each pass moves the compose clock 50 ms so delays can run, idles the main looper to
            // run posted replies, and sleeps 20 ms so network threads get real time.
            rule.mainClock.advanceTimeBy(50)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
    private fun waitFor(matcher: SemanticsMatcher) = until { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    private fun waitText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    /**
     * Only clickable nodes match, so the same label shown as plain text is not what gets clicked.
     */
    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()
    /**
     * Restricted to nodes inside a dialog, so the dialog's button is clicked rather than a list
     * button with the same text.
     */
    private fun confirm(text: String) = rule.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()

    @Test fun createGroupWithFriendAndIconThenRename() {
        // bob signs in first and alice last, so alice is the user who creates the groups.
        val bob = user("bob")
        user("alice")
        // A "[direct]" group with bob is made before the screen opens; the screen is then expected
        // to list "Bob" to add.
        run { groups.create(CreateGroupRequest("Bob", description = "[direct]", memberIds = listOf(bob.user.id))) }.getOrThrow()
        // Null shows the create screen, whose onDone stores the new id here; that recomposes into
        // the edit screen for the same group.
        var editing by mutableStateOf<Long?>(null)
        var saved = false
        show {
            val id = editing
            if (id == null) CreateGroupScreen(null, {}, { editing = it }) else CreateGroupScreen(id, {}, { saved = true })
        }
        waitText("Bob")
        field("Group name").performTextInput("Goa trip")
        rule.onNodeWithText("✈️").performClick()
        click("Bob")
        click("Create group")
        // Waits for the create screen's onDone, then reads the group back from the server.
        until { editing != null }
        val created = run { groups.group(editing!!) }.getOrThrow()
        assertEquals("Goa trip" to "✈️", created.name to created.icon)
        assertTrue(bob.user.id in created.members.orEmpty().map { it.id })

        waitText("Save")
        // Waits for the edit screen to show the loaded name, so the clearing and typing act on the
        // loaded field.
        waitFor(hasSetTextAction() and hasText("Goa trip"))
        field("Group name").performTextClearance()
        field("Group name").performTextInput("Goa 2026")
        click("Save")
        until { saved }
        assertEquals("Goa 2026", run { groups.group(editing!!) }.getOrThrow().name)
    }

    @Test fun currencyIsLockedOnceTheGroupHasAnExpense() {
        val me = user("alice").user.id
        val g = group("Flat")
        // One expense, shared by alice alone, is what locks the currency.
        run { expenses.create(g, ExpenseRequest("Rent", "100", "2025-03-01", me, "equal", listOf(ParticipantInput(userId = me)))) }.getOrThrow()
        show { CreateGroupScreen(g, {}, {}) }
        waitText("Locked once the group has expenses")
        // The field showing both Currency and INR must be disabled.
        rule.onNode(hasText("Currency") and hasText("INR")).assertIsNotEnabled()
    }

    @Test fun uploadedGroupPhotoShows() {
        user("alice")
        val g = group("Photos")
        // A 64 by 48 JPEG encoded in memory and written to a temp file that is deleted when the
        // JVM exits.
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        val uri = Uri.fromFile(File.createTempFile("photo", ".jpg").apply { writeBytes(jpeg); deleteOnExit() })
        // Answers any launch at once with that file's Uri, so no picker activity is launched.
        val picker = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, uri)
                }
            }
        }
        show { CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) { CreateGroupScreen(g, {}, {}) } }
        waitText("Add photo")
        click("Add photo")
        // The photo shows once the upload is done; the server then reports hasImage, and reports
        // it false again after Remove photo.
        waitFor(hasContentDescription("Group photo"))
        assertTrue(run { groups.group(g) }.getOrThrow().hasImage)
        click("Remove photo")
        waitText("Add photo")
        assertFalse(run { groups.group(g) }.getOrThrow().hasImage)
    }

    @Test fun membersAddFoundUserInviteByEmailAndRemove() {
        // bob, carol and dan sign in first and alice last, so alice acts; the group starts with
        // alice, bob and carol, hence the count of 3.
        val (bob, carol, dan) = listOf(user("bob"), user("carol"), user("dan"))
        val me = user("alice").user.id
        val g = group("House", bob.user.id, carol.user.id)
        // Gas of 300 is shared by alice and carol only, so carol owes alice 150 and bob has no
        // balance.
        run { expenses.create(g, ExpenseRequest("Gas", "300", "2025-03-01", me, "equal", listOf(me, carol.user.id).map { ParticipantInput(userId = it) })) }.getOrThrow()
        show { MembersScreen(g, {}, {}) }
        waitText("In this group (3)")

        // Searching by dan's email offers him with an Add button, and adding him makes 4 members.
        field("Search by name").performTextInput(dan.user.email)
        waitFor(hasText("Add") and hasClickAction())
        click("Add")
        waitText("In this group (4)")
        assertTrue(dan.user.id in memberIds(g))

        val eve = TestServer.email("eve")
        // eve has no account; the email invitation gives a link containing /invite/ and a pending
        // invitation on the server.
        field("Email").performTextInput(eve)
        click("Create invitation link")
        waitText("Invitation ready")
        rule.onNodeWithText("/invite/", substring = true).assertExists()
        assertTrue(run { groups.invitations(g) }.getOrThrow().any { it.email == eve })
        click("Dismiss")

        // The first Remove is bob's row, as the dialog text confirms; with no balance he is
        // removed.
        rule.onAllNodesWithText("Remove")[0].performClick()
        waitText("Remove ${bob.user.name}?")
        confirm("Remove")
        waitText("In this group (3)")
        assertFalse(bob.user.id in memberIds(g))

        // With bob gone, the first Remove is carol's; her unsettled 150 makes the removal fail,
        // and she stays a member.
        rule.onAllNodesWithText("Remove")[0].performClick()
        waitText("Remove ${carol.user.name}?")
        confirm("Remove")
        waitText("can only leave once the balance is settled", substring = true)
        assertTrue(carol.user.id in memberIds(g))
    }

    @Test fun invitationsResendGivesNewLinkAndCancelRemovesIt() {
        user("alice")
        val g = group("Club")
        val eve = TestServer.email("eve")
        // The first link; its token is the last path segment.
        val first = run { groups.invite(g, eve) }.getOrThrow().url
        show { InvitationsScreen(g) {} }
        waitText(eve)
        // New link replaces the token: the old link no longer shows, and its token previews as
        // not_found.
        click("New link")
        waitText("New link for $eve")
        waitText("/invite/", substring = true)
        rule.onNodeWithText(first).assertDoesNotExist()
        assertEquals("not_found", run { groups.invitationPreview(first.substringAfterLast('/')) }.code())
        click("Close")

        click("Cancel invitation")
        waitText("Cancel this invitation?")
        // Confirming in the dialog cancels it; the server then lists no invitations.
        confirm("Cancel invitation")
        waitText("No pending invitations")
        assertTrue(run { groups.invitations(g) }.getOrThrow().isEmpty())
    }

    @Test fun invitationLinkJoinsChoosesUsernameOrTellsWrongAccount() {
        val (frank, gina) = TestServer.email("frank") to TestServer.email("gina")
        user("alice")
        val g = group("Trip")
        // Invites email to the group as alice and returns the token, the last segment of the link.
        fun token(email: String) = run { groups.invite(g, email) }.getOrThrow().url.substringAfterLast('/')
        val (tFrank, tGina, tIvy) = Triple(token(frank), token(gina), token(TestServer.email("ivy")))
        var token by mutableStateOf<String?>(null)
        var joined: Long? = null
        // key(token) gives each token a fresh InviteScreen with its own state, and a null token
        // shows nothing.
        show { token?.let { key(it) { InviteScreen(it) { id -> joined = id } } } }

        // A signed-in user whose email was invited joins in one tap.
        val f = TestServer.signIn(frank, username = "frank${System.nanoTime() % 100000}").user.id
        // frank already has a username, so Join Trip joins him at once.
        token = tFrank
        waitText("Join Trip")
        click("Join Trip")
        until { joined == g }
        assertTrue(f in memberIds(g))

        // One without a username chooses it first.
        val gi = TestServer.signIn(gina).user.id
        // Reset so that the wait below is for gina's join, not frank's.
        joined = null
        token = tGina
        waitText("Your username")
        // Adding her id makes the username unique on the shared server.
        val name = "gina$gi"
        field("Your username").performTextInput(name)
        click("Join Trip")
        until { joined == g }
        // auth.me() reads gina's profile, since she is the one signed in now.
        assertEquals(name, run { auth.me() }.getOrThrow().username)
        assertTrue(gi in memberIds(g))

        // Another account is told the invitation is not for it.
        user("hank")
        // hank is signed in but opens ivy's token, so the screen says whom it was sent to and
        // offers Switch account.
        token = tIvy
        waitText("This invitation was sent to", substring = true)
        rule.onNodeWithText("Switch account").assertExists()
    }

    @Test fun leaveASettledGroupAndDeleteOneAsAdmin() {
        val alice = user("alice")
        val bob = user("bob")
        // Signs alice in again after bob so that she creates both groups; bob then signs in to use
        // the screen.
        TestServer.signIn(alice.user.email)
        val leave = group("Leave me", bob.user.id)
        val delete = group("Delete me")
        TestServer.signIn(bob.user.email)
        // Setting route makes the LaunchedEffect below navigate there, and each new value runs it
        // again.
        var route by mutableStateOf<String?>(null)
        show {
            val nav = rememberNavController()
            NavHost(nav, "start") {
                composable("start") { Text("Start") }
                // The id comes from the route, e.g. group/12 gives 12.
                composable("group/{id}") { GroupDetailScreen(it.arguments!!.getString("id")!!.toLong(), nav) }
            }
            route?.let { r -> LaunchedEffect(r) { nav.navigate(r) } }
        }
        // bob leaves a group with no expenses, so nothing is unsettled; leaving returns to Start.
        route = "group/$leave"
        waitText("Leave me")
        rule.onNodeWithContentDescription("More").performClick()
        click("Leave group")
        confirm("Leave")
        waitText("Start")
        // alice is signed in to read the members after bob has left.
        TestServer.signIn(alice.user.email)
        assertFalse(bob.user.id in memberIds(leave))

        // alice, who is signed in now, created this group; deleting it returns to Start, and the
        // server then answers not_found for it.
        route = "group/$delete"
        waitText("Delete me")
        rule.onNodeWithContentDescription("More").performClick()
        click("Delete group")
        confirm("Delete")
        waitText("Start")
        assertEquals("not_found", run { groups.group(delete) }.code())
    }
}
