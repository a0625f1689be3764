package com.norbetix.ecosystem

import android.app.Activity
import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norbetix.moonid.sdk.models.MoonIDCredential
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AuthScreenTest : AppTest() {

    private val link = "moonid://auth?app_id=com.example.shop&action=login&nonce=n0nce&state=st4te&challenge=ch4l" +
        "&redirect_uri=shop%3A%2F%2Fdone&notify_url=http%3A%2F%2F127.0.0.1%3A9%2Fdone"

    @Test
    fun linkOpensTheScreenWithTheActiveIdentitySelected() {
        val (alice, bob) = create("Alice", "Bob")
        val auth = openAuth(Intent(Intent.ACTION_VIEW, Uri.parse(link)))

        assertEquals(AuthActivity::class.java.name, app.packageManager.resolveActivity(auth.intent, 0)!!.activityInfo.name)
        assertEquals("Select Identity to Login", auth.supportActionBar!!.title)
        assertEquals(
            listOf("App: com.example.shop", "Action: Login", "Select an identity to use for login in com.example.shop"),
            listOf(R.id.tvAppName, R.id.tvAction, R.id.tvInstructions).map { auth.findViewById<TextView>(it).text.toString() }
        )
        // Alice, created first, is preselected before any tap; tapping Bob's row then moves the
        // selection.
        assertEquals("Selected: Alice (${alice.moonID})", selected(auth))
        assertEquals("Use This Identity", auth.findViewById<TextView>(R.id.btnSelect).text.toString())

        row(auth, "Bob").performClick()
        assertEquals("Selected: Bob (${bob.moonID})", selected(auth))

        // Only the action parameter changes, and that alone switches the title from Login to Sign
        // Up.
        val signup = openAuth(Intent(Intent.ACTION_VIEW, Uri.parse(link.replace("action=login", "action=signup"))))
        assertEquals("Select Identity to Sign Up", signup.supportActionBar!!.title)
    }

    @Test
    fun useThisIdentityReturnsASignedCredential() {
        val (_, bob) = create("Alice", "Bob")
        val auth = openAuth(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        row(auth, "Bob").performClick()

        val result = use(auth)

        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        val extras = result.extras!!
        assertEquals(bob.moonID, extras.getString("moon_id"))
        assertEquals(
            listOf("st4te", "n0nce", "Bob", bob.publicKey, bob.did, "shop://done", "http://127.0.0.1:9/done", "login"),
            listOf("state", "nonce", "name", "public_key", "did", "redirect_uri", "notify_url", "action").map { extras.getString(it) }
        )
        assertTrue(extras.getString("code")!!.isNotEmpty())
        assertTrue(extras.getLong("timestamp") > 0)
        assertEquals("ch4l", extras.getString("challenge"))
        val signature = extras.getString("signature")!!
        // The signed message is moonID:challenge:nonce. The same signature fails against the
        // string without the nonce, so it can't be reused for another nonce.
        assertTrue(CryptoHelper.verifySignature("${bob.moonID}:ch4l:n0nce", signature, bob.publicKey))
        assertFalse(CryptoHelper.verifySignature("${bob.moonID}:ch4l", signature, bob.publicKey))
        val credential = Gson().fromJson(extras.getString("credential"), MoonIDCredential::class.java)
        assertEquals(listOf(bob.moonID, "ch4l", "n0nce", signature), listOf(credential.moonID, credential.challenge, credential.nonce, credential.signature))

        // A request made only of extras, with no data URI, still works, and its challenge extra is
        // echoed back.
        val byExtras = use(openAuth(Intent().putExtra("app_id", "com.example.shop").putExtra("challenge", "extra-ch")))
        assertEquals("extra-ch", byExtras.getStringExtra("challenge"))
    }

    @Test
    fun aSetPasswordIsVerifiedFirst() {
        create("Alice")
        // The stored value is the Base64 (NO_WRAP) SHA-256 of the password, so writing it for abcd
        // makes the screen ask for a password before returning a credential.
        val hash = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest("abcd".toByteArray()), Base64.NO_WRAP)
        app.getSharedPreferences("moonid_sync_prefs", Context.MODE_PRIVATE).edit().putString("sync_password_hash", hash).commit()
        val auth = openAuth(Intent(Intent.ACTION_VIEW, Uri.parse(link)))

        fun useWith(password: String) {
            auth.findViewById<View>(R.id.btnSelect).performClick()
            val verify = waitForDialog("Enter password to use this identity")
            verify.findViewById<EditText>(R.id.etPassword).setText(password)
            verify.click(BUTTON_POSITIVE)
        }
        // abce differs from abcd by one character: the screen shows a toast and stays open. The
        // right password afterwards still succeeds, so a wrong try does not end the flow.
        useWith("abce")
        assertEquals("Wrong password. Try again.", latestToast())
        assertFalse(auth.isFinishing)

        useWith("abcd")
        waitUntil("result") { auth.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
    }

    @Test
    fun withNoIdentitiesCreateNewAddsAndSelectsOne() {
        val auth = openAuth(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.emptyState).visibility)

        auth.findViewById<View>(R.id.btnCreateNew).performClick()
        // The create screen is launched for a result. The test runs it itself with the same intent
        // and feeds back only its result code, with null data, so AuthActivity must find the new
        // identity without reading result extras.
        val request = shadowOf(auth).nextStartedActivityForResult
        val createScreen = Robolectric.buildActivity(CreateIdentityActivity::class.java, request.intent).setup().get()
        createScreen.findViewById<EditText>(R.id.etName).setText("Carol")
        createScreen.findViewById<View>(R.id.btnGenerate).performClick()
        waitForDialog("Identity Created").click(BUTTON_POSITIVE)
        shadowOf(auth).receiveResult(request.intent, shadowOf(createScreen).resultCode, null)

        waitForToast("New identity created and selected")
        val carol = allIdentities().single()
        assertEquals("Selected: Carol (${carol.moonID})", selected(auth))
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.recyclerView).visibility)
        waitUntil("Carol listed") { texts(auth.findViewById(R.id.recyclerView)).contains(carol.moonID) }
    }

    @Test
    fun cancelBackAndUpReturnCanceled() {
        create("Alice")
        // The cancel button, back and the toolbar's up arrow must each finish with
        // RESULT_CANCELED; each is checked on a freshly opened screen.
        val leaving = listOf<(AuthActivity) -> Unit>(
            { it.findViewById<View>(R.id.btnCancel).performClick() },
            { @Suppress("DEPRECATION") it.onBackPressed() },
            { it.onSupportNavigateUp() }
        )
        for (leave in leaving) {
            val auth = openAuth(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            leave(auth)
            assertTrue(auth.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).resultCode)
        }
    }

    @Test
    fun aRequestWithoutAppIdIsRefused() {
        // Built directly rather than through openAuth, because the screen finishes at once and its
        // list never loads.
        val auth = Robolectric.buildActivity(AuthActivity::class.java, Intent()).setup().get()
        assertEquals("Invalid request: No app ID", latestToast())
        assertTrue(auth.isFinishing)

        // app_id from extras alone is enough, and action signup is shown here as Signup.
        val byExtras = openAuth(Intent().putExtra("app_id", "com.example.shop").putExtra("action", "signup"))
        assertEquals("Action: Signup", byExtras.findViewById<TextView>(R.id.tvAction).text.toString())
        assertFalse(byExtras.isFinishing)
    }
}

/** Starts the auth screen with [intent] as Android would and waits for its list. */
fun openAuth(intent: Intent): AuthActivity {
    val auth = Robolectric.buildActivity(AuthActivity::class.java, intent).setup().get()
    waitUntil("identities loaded") { auth.findViewById<View>(R.id.progressBar).visibility == View.GONE }
    return auth
}

fun selected(auth: AuthActivity): String = auth.findViewById<TextView>(R.id.tvSelectedIdentity).text.toString()

fun row(auth: AuthActivity, name: String): View {
    val list = auth.findViewById<RecyclerView>(R.id.recyclerView)
    // Waits until a row whose tvName equals name is among the list's children, since the rows may
    // not be laid out yet when the screen opens.
    waitUntil("row $name") { children(list).any { it.findViewById<TextView>(R.id.tvName).text == name } }
    return rowNamed(children(list), name)
}

/** Taps "Use This Identity" and returns the result the screen hands back to its caller. */
fun use(auth: AuthActivity): Intent {
    auth.findViewById<View>(R.id.btnSelect).performClick()
    // Finishing is taken as the sign that the screen has chosen its result, so resultIntent is
    // read only after that.
    waitUntil("result") { auth.isFinishing }
    return shadowOf(auth).resultIntent
}
