package com.norbetix.ecosystem

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class HomeScreenTest : AppTest() {

    /**
     * Reassigned by startHome() and by the deep-link test, so after a restart home and list refer
     * to the new activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val home: MainActivity get() = controller.get()
    private val list: RecyclerView get() = home.findViewById(R.id.recyclerView)

    private fun startHome(): MainActivity {
        // setup() runs create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The order of allIdentities() is the order the list shows, newest first as the refresh
        // test shows.
        val names = allIdentities().map { it.name }
        waitForList(names)
        // The adapter's list can change before layout does, so the rows are waited on separately.
        waitUntil("rows $names") { rows().map { it.findViewById<TextView>(R.id.tvName).text.toString() } == names }
        return home
    }

    /** The list's content; a row added at the top is laid out above the rows on screen. */
    private fun waitForList(names: List<String>) =
        waitUntil("list $names") { (list.adapter as IdentityAdapter).currentList.map { it.name } == names }

    private fun rows(): List<View> = children(list)

    /**
     * Looks the row up by name among the laid-out rows only.
     */
    private fun row(name: String): View = rowNamed(rows(), name)

    private fun menuTitle(id: Int): String = home.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id).title.toString()

    private fun menu(id: Int) {
        // Simulates choosing a toolbar item, then idles so the handler's work runs before the
        // checks.
        shadowOf(home).clickMenuItem(id)
        idle()
    }

    private fun nextStarted(): Intent = shadowOf(home).nextStartedActivity

    @Test
    fun listShowsEachIdentityAndTheCount() {
        val (alice, bob) = create("Alice", "Bob")
        startHome()

        assertEquals("2 identities", home.findViewById<TextView>(R.id.tvIdentityCount).text.toString())
        val aliceTexts = texts(row("Alice"))
        assertTrue(aliceTexts.containsAll(listOf(alice.moonID, alice.did)))
        assertTrue(aliceTexts.any { it.startsWith("Created: ") })
        // The key is shown shortened: its first and last 15 characters around an ellipsis.
        assertTrue(aliceTexts.contains("Public Key: ${alice.publicKey.take(15)}...${alice.publicKey.takeLast(15)}"))
        // Only Alice's row shows the active indicator.
        assertEquals(View.VISIBLE, row("Alice").findViewById<View>(R.id.indicatorActive).visibility)
        assertEquals(View.GONE, row("Bob").findViewById<View>(R.id.indicatorActive).visibility)
        assertTrue(texts(row("Bob")).contains(bob.moonID))
    }

    @Test
    fun plusButtonCreatesAnIdentity() {
        startHome()
        home.findViewById<View>(R.id.fabCreateIdentity).performClick()
        // The plus button starts CreateIdentityActivity for a result, and the test builds that
        // screen from the same intent.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(CreateIdentityActivity::class.java.name, request.intent.component!!.className)

        val createScreen = Robolectric.buildActivity(CreateIdentityActivity::class.java, request.intent).setup().get()
        assertEquals("Create New Identity", createScreen.supportActionBar!!.title)
        val name = createScreen.findViewById<EditText>(R.id.etName)
        val generate = createScreen.findViewById<View>(R.id.btnGenerate)
        generate.performClick()
        // Validation checks for an empty name first, then for fewer than 2 characters; a valid
        // name creates the identity and shows a dialog.
        assertEquals("Please enter your name", name.error)
        name.setText("C")
        generate.performClick()
        assertEquals("Name must be at least 2 characters", name.error)
        name.setText("Carol")
        generate.performClick()
        val created = waitForDialog("Identity Created")
        val carol = allIdentities().single()
        // The dialog text holds both the new MoonID and the DID.
        assertTrue(texts(created.window!!.decorView).any { carol.moonID in it && carol.did in it })
        created.click(BUTTON_POSITIVE)
        assertTrue(createScreen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(createScreen).resultCode)

        // Handing the result back to home makes it reload, after which Carol appears.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitForList(listOf("Carol"))
    }

    @Test
    fun tapShowsDetailsThatCopyToTheClipboard() {
        val (alice) = create("Alice")
        startHome()

        row("Alice").performClick()
        waitForDialog("Identity Information")
        controller.recreate() // as on rotation: the dialog is rebuilt with the same identity
        // After recreation the dialog is found by the MoonID it shows, and its positive button
        // copies that MoonID.
        waitForDialog(alice.moonID).click(BUTTON_POSITIVE)
        assertEquals(alice.moonID, clipboardText())
        assertEquals("MoonID copied!", latestToast())

        row("Alice").performClick()
        // The neutral button copies the public key instead.
        waitForDialog("Identity Information").click(BUTTON_NEUTRAL)
        assertEquals(alice.publicKey, clipboardText())
    }

    @Test
    fun longPressHidesTheDeleteIconAcrossRestarts() {
        create("Alice", "Bob")
        startHome()

        row("Alice").performLongClick()
        waitForDialog("Hide Delete Icon").click(BUTTON_POSITIVE)
        // Hiding applies to that row only, so Bob's icon stays visible.
        waitUntil("icon hidden") { row("Alice").findViewById<View>(R.id.btnDelete).visibility == View.GONE }
        assertEquals(View.VISIBLE, row("Bob").findViewById<View>(R.id.btnDelete).visibility)

        // Destroying the activity and starting a fresh one shows that the hidden state is stored,
        // not held in the activity.
        controller.pause().stop().destroy()
        startHome()
        assertEquals(View.GONE, row("Alice").findViewById<View>(R.id.btnDelete).visibility)
        row("Alice").performLongClick()
        waitForDialog("Show Delete Icon").click(BUTTON_POSITIVE)
        waitUntil("icon shown") { row("Alice").findViewById<View>(R.id.btnDelete).visibility == View.VISIBLE }
    }

    @Test
    fun deleteAsksForConfirmation() {
        create("Alice", "Bob")
        startHome()

        row("Bob").findViewById<View>(R.id.btnDelete).performClick()
        waitForDialog("Delete Identity").click(BUTTON_POSITIVE)

        waitForToast("Identity deleted")
        waitForList(listOf("Alice"))
    }

    @Test
    fun passwordIsSetChangedCheckedAndRemoved() {
        create("Alice")
        startHome()
        // With no password set, the menu item offers to enable one; once a password is set it
        // reads Change Password.
        assertEquals("Authentication Enable", menuTitle(R.id.menu_password))

        fun setPassword(password: String, confirm: String, toast: String) {
            menu(R.id.menu_password)
            val dialog = waitForDialog("Set a password to secure your identity")
            dialog.findViewById<EditText>(R.id.etPassword).setText(password)
            dialog.findViewById<EditText>(R.id.etConfirmPassword).setText(confirm)
            dialog.click(BUTTON_POSITIVE)
            assertEquals(toast, latestToast())
        }
        // The checks run in this order: empty, mismatch, then a length below 4. "abc" twice
        // matches and fails only on length, and none of the refused tries changes the menu title.
        setPassword("", "", "Please enter password")
        setPassword("abcd", "abce", "Passwords do not match")
        setPassword("abc", "abc", "Password must be at least 4 characters")
        assertEquals("Authentication Enable", menuTitle(R.id.menu_password))
        setPassword("abcd", "abcd", "Password set successfully")
        waitUntil("menu title") { menuTitle(R.id.menu_password) == "Change Password" }

        menu(R.id.menu_password)
        // With a password set, the menu opens a manage dialog whose positive button leads to
        // changing it and whose negative button leads to removing it.
        waitForDialog("Manage your password").click(BUTTON_POSITIVE)
        val change = waitForDialog("Change Password")
        change.findViewById<EditText>(R.id.etCurrentPassword).setText("wrong")
        change.findViewById<EditText>(R.id.etNewPassword).setText("efgh")
        change.findViewById<EditText>(R.id.etConfirmNewPassword).setText("efgh")
        change.click(BUTTON_POSITIVE)
        // A wrong current password stops the change, so "abcd" stays the password, as the deletes
        // below show.
        assertEquals("Current password is incorrect", latestToast())

        fun deleteAliceWith(password: String): android.app.Dialog {
            row("Alice").findViewById<View>(R.id.btnDelete).performClick()
            val verify = waitForDialog("Enter password to delete this identity")
            verify.findViewById<EditText>(R.id.etPassword).setText(password)
            verify.click(BUTTON_POSITIVE)
            return verify
        }
        // With a password set, delete asks for it first; showsToast checks for the empty-field
        // toast during the call.
        assertTrue(showsToast("Please enter password") { deleteAliceWith("") })
        deleteAliceWith("abce")
        assertEquals("Wrong password. Try again.", latestToast())
        assertEquals(1, allIdentities().size)
        // The right password leads on to the usual confirmation, and cancelling that keeps the
        // identity.
        deleteAliceWith("abcd")
        waitForDialog("Delete Identity").click(BUTTON_NEGATIVE)
        assertEquals(1, allIdentities().size)

        menu(R.id.menu_password)
        waitForDialog("Manage your password").click(BUTTON_NEGATIVE)
        val verify = waitForDialog("Enter current password to remove password")
        verify.findViewById<EditText>(R.id.etPassword).setText("abcd")
        verify.click(BUTTON_POSITIVE)
        // Removing the password needs the current password and a second confirmation before the
        // title reverts.
        waitForDialog("Are you sure you want to remove password?").click(BUTTON_POSITIVE)
        waitUntil("menu title") { menuTitle(R.id.menu_password) == "Authentication Enable" }
    }

    @Test
    fun refreshReloadsTheList() {
        create("Alice")
        startHome()
        val status = home.findViewById<TextView>(R.id.tvSyncStatus)

        // Identities made through create() reach an open list without a refresh and go to the top,
        // and the status line reads Data updated.
        create("Bob")
        waitForList(listOf("Bob", "Alice"))
        assertEquals("Data updated", status.text.toString())
        assertEquals(View.VISIBLE, status.visibility)

        // Rows written straight to the DAO are loaded by a refresh; three triggers are tried in
        // turn: menu item 999, a tap on the status line, and swipe-to-refresh.
        insertWithoutBroadcast("Carol")
        menu(999)
        assertEquals("Refreshing...", latestToast())
        waitForList(listOf("Carol", "Bob", "Alice"))

        insertWithoutBroadcast("Dave")
        status.performClick()
        waitForList(listOf("Dave", "Carol", "Bob", "Alice"))

        insertWithoutBroadcast("Erin")
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (accessibleField(SwipeRefreshLayout::class.java, "mListener").get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitForList(listOf("Erin", "Dave", "Carol", "Bob", "Alice"))
    }

    @Test
    fun menuAndButtonsOpenTheirScreens() {
        startHome()
        // Help and Developers both open DevelopersActivity.
        val opened = listOf(R.id.menu_qr_scan, R.id.menu_developers, R.id.menu_help, R.id.menu_cross).map {
            menu(it)
            nextStarted().component!!.shortClassName
        }
        assertEquals(listOf(".QRScannerActivity", ".DevelopersActivity", ".DevelopersActivity", ".ProductionCrossBackupActivity"), opened)
        home.findViewById<View>(R.id.btnRecoverId).performClick()
        assertEquals(".RecoveryActivity", nextStarted().component!!.shortClassName)

        menu(R.id.menu_about)
        waitForDialog("About MoonID")
        home.findViewById<View>(R.id.btnBusinessClass).performClick()
        assertEquals("Business Class - Coming Soon!", latestToast())

        val card = home.findViewById<View>(R.id.cardSyncSuccess)
        // The card is forced visible so that its Close button can be tested; Close sets it to
        // GONE.
        card.visibility = View.VISIBLE
        buttons(card).single { it.text == "Close" }.performClick()
        assertEquals(View.GONE, card.visibility)
    }

    @Test
    fun aMoonIdLinkIsPassedOnToTheAuthScreen() {
        val link = Uri.parse("moonid://auth?app_id=com.example.shop&action=login&state=s1")
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()

        val forwarded = nextStarted()
        assertEquals(AuthActivity::class.java.name, forwarded.component!!.className)
        assertEquals(link, forwarded.data)

        val next = Uri.parse("moonid://auth?app_id=com.example.books&action=login&state=s2")
        // A later link delivered through newIntent is forwarded in the same way.
        controller.newIntent(Intent(Intent.ACTION_VIEW, next))
        assertEquals(next, nextStarted().data)
    }

    /**
     * runBlocking waits for the DAO insert to finish before the test continues.
     */
    private fun insertWithoutBroadcast(name: String) = runBlocking {
        val keys = CryptoHelper.generateStrongKeyPair()
        // Builds the row as creation would: the MoonID and DID come from the new public key, the
        // private key is encrypted under the device secret, and createdAt is now. The row goes
        // straight to the DAO, so the refresh test can check that a reload picks it up.
        manager.identityDao.insert(
            IdentityEntity(
                moonID = MoonIDGenerator.generateMoonID(name, keys.first), name = name, publicKey = keys.first,
                encryptedPrivateKey = CryptoHelper.encryptData(keys.second, app), did = MoonIDGenerator.generateDID(keys.first),
                createdAt = System.currentTimeMillis()
            )
        )
    }
}
