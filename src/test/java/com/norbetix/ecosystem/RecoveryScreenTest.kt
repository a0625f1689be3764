/*
 * Tests RecoveryActivity, the screen listing deleted identities: ordering, the empty state,
 * recovery, two-step permanent deletion and pull-to-refresh. Identities are soft-deleted through
 * the manager, and the screen is then opened. Because the list loads while swipeRefresh shows
 * refreshing, each check waits for the rows instead of reading them at once.
 */
package com.norbetix.ecosystem

import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class RecoveryScreenTest : AppTest() {

    /**
     * Set by open and read by every row helper.
     */
    private lateinit var screen: RecoveryActivity

    /**
     * Looks identities up by display name, so names must be unique among live identities or single
     * throws.
     */
    private fun deleteOnHome(vararg names: String) = runBlocking {
        names.forEach { name -> manager.deleteIdentity(allIdentities().single { it.name == name }.moonID).getOrThrow() }
    }

    private fun open(): RecoveryActivity {
        screen = Robolectric.buildActivity(RecoveryActivity::class.java).setup().get()
        // The end of the refreshing indicator is taken as the end of the first load.
        waitUntil("loaded") { !screen.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }
        return screen
    }

    private fun rows(): List<View> = children(screen.findViewById<RecyclerView>(R.id.recyclerView))

    private fun names() = rows().map { it.findViewById<TextView>(R.id.tvName).text.toString() }

    private fun row(name: String) = rowNamed(rows(), name)

    @Test
    fun listsDeletedIdentitiesNewestDeletionFirst() {
        open()
        // Nothing has been deleted yet, so the empty state shows.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.emptyState).visibility)

        // Carol stays live, so only Alice and Bob reach the recovery list.
        val (alice) = create("Alice", "Bob", "Carol")
        deleteOnHome("Alice", "Bob")
        open()

        assertEquals("Recover MoonID", screen.supportActionBar!!.title)
        // Bob was deleted after Alice, so he lists first.
        waitUntil("rows") { names() == listOf("Bob", "Alice") }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.emptyState).visibility)
        val texts = texts(row("Alice"))
        assertTrue(texts.containsAll(listOf(alice.moonID, "DID: ${alice.did}")))
        assertTrue(texts.any { it.startsWith("Created: ") })
    }

    @Test
    fun recoverPutsTheIdentityBackOnTheHomeList() {
        create("Alice", "Bob")
        deleteOnHome("Alice", "Bob")
        open()
        waitUntil("rows") { names().size == 2 }

        row("Alice").findViewById<View>(R.id.btnRecover).performClick()
        waitForDialog("Recover Identity").click(BUTTON_POSITIVE)

        waitForToast("Identity recovered successfully")
        waitUntil("Alice leaves the list") { names() == listOf("Bob") }
        // After recovery Alice is the only live identity, since Bob is still deleted.
        assertEquals(listOf("Alice"), allIdentities().map { it.name })
    }

    @Test
    fun deleteForeverNeedsTheWordDeleteInCapitals() {
        create("Alice", "Bob")
        deleteOnHome("Alice", "Bob")
        open()
        waitUntil("rows") { names().size == 2 }

        // Permanent deletion passes two dialogs: a warning, then one where the confirmation text
        // must be typed.
        fun deleteForever(name: String, typed: String) {
            row(name).findViewById<View>(R.id.btnDeletePermanent).performClick()
            waitForDialog("PERMANENT DELETE").click(BUTTON_POSITIVE)
            val confirm = waitForDialog("CONFIRM PERMANENT DELETE")
            confirm.findViewById<EditText>(R.id.etConfirmText).setText(typed)
            confirm.click(BUTTON_POSITIVE)
        }

        // Lowercase text is refused with a toast, and both rows stay.
        deleteForever("Alice", "delete")
        assertEquals("❌ Incorrect confirmation text. Deletion cancelled.", latestToast())
        assertEquals(listOf("Bob", "Alice"), names())

        deleteForever("Alice", "DELETE")
        waitForToast("Identity permanently deleted")
        waitUntil("Alice is gone") { names() == listOf("Bob") }
        // Bob is still recoverable; only Alice's copy was removed.
        assertEquals(listOf("Bob"), runBlocking { manager.getDeletedIdentities() }.getOrThrow().map { it.name })
    }

    @Test
    fun pullToRefreshReloadsTheList() {
        create("Alice")
        open()
        // Alice is deleted after the screen loaded, so she appears only once the list reloads.
        deleteOnHome("Alice")

        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        (accessibleField(SwipeRefreshLayout::class.java, "mListener").get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

        waitUntil("Alice listed") { names() == listOf("Alice") }
    }
}
