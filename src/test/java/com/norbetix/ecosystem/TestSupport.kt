package com.norbetix.ecosystem

import android.app.Application
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.norbetix.moonkeystore.Identity
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Base of the Robolectric tests. Robolectric keeps one class loader for a whole run, so the
 * app's singletons are cleared around each test: every test starts as a fresh install.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val manager: IdentityManager get() = IdentityManager.getInstance(app)

    @Before
    fun freshInstall() = resetSingletons()

    @After
    fun closeDatabase() = resetSingletons()

    protected fun create(vararg names: String): List<Identity> =
        names.map { runBlocking { manager.createIdentity(it) }.getOrThrow() }

    protected fun allIdentities(): List<Identity> = runBlocking { manager.getAllIdentities() }.getOrThrow()

    protected fun clipboardText(): String =
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
}

fun resetSingletons() {
    val database = accessibleField(IdentityDatabase::class.java, "INSTANCE")
    (database.get(null) as IdentityDatabase?)?.close()
    database.set(null, null)
    accessibleField(IdentityManager::class.java, "INSTANCE").set(null, null)
    accessibleField(SecurityAuditLogger::class.java, "instance").set(null, null)
    accessibleField(MoonAuthSDK::class.java, "instance").set(null, null)
}

fun accessibleField(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }

/**
 * Runs the main looper a frame (16 ms of its clock) at a time until [condition] holds; work on
 * background threads keeps going meanwhile.
 */
fun waitUntil(what: String, timeoutMillis: Long = 30_000, condition: () -> Boolean) {
    val end = System.nanoTime() / 1_000_000 + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        if (condition()) return
        if (System.nanoTime() / 1_000_000 > end) throw AssertionError("Timed out waiting for $what")
        Thread.sleep(10)
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/** Whether [action] showed a toast with [text], whatever toast came after it. */
fun showsToast(text: String, action: () -> Unit): Boolean {
    ShadowToast.reset()
    action()
    return ShadowToast.showedToast(text)
}

fun waitForToast(text: String) = waitUntil("toast \"$text\"") { latestToast() == text }

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/** Waits for a shown dialog that contains [text] among its texts. */
fun waitForDialog(text: String): Dialog {
    waitUntil("dialog with \"$text\"") {
        ShadowDialog.getLatestDialog()?.let { it.isShowing && texts(it.window!!.decorView).any { t -> text in t } } == true
    }
    return latestDialog()
}

/** Clicks a dialog's button (DialogInterface.BUTTON_*), whichever AlertDialog class it is. */
fun Dialog.click(which: Int) {
    val button = when (this) {
        is androidx.appcompat.app.AlertDialog -> getButton(which)
        is android.app.AlertDialog -> getButton(which)
        else -> error("not an alert dialog: $this")
    }
    button.performClick()
    idle()
}

/** The views laid out in [view], in order: for a RecyclerView, its visible rows. */
fun children(view: ViewGroup): List<View> = (0 until view.childCount).map { view.getChildAt(it) }

/** The one row among [rows] whose tvName reads [name]. */
fun rowNamed(rows: List<View>, name: String): View = rows.single { it.findViewById<TextView>(R.id.tvName).text == name }

/** The texts of the visible TextViews and Buttons under [view], in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> children(view).flatMap { texts(it) }
    else -> emptyList()
}

fun buttons(view: View): List<Button> = when (view) {
    is Button -> listOf(view)
    is ViewGroup -> children(view).flatMap { buttons(it) }
    else -> emptyList()
}
