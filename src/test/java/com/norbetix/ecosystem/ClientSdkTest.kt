package com.norbetix.ecosystem

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.norbetix.moonid.sdk.MoonIDSDK
import com.norbetix.moonid.sdk.models.MoonIDAuthRequest
import com.norbetix.moonid.sdk.models.MoonIDAuthResult
import com.norbetix.moonid.sdk.models.MoonIDConfig
import com.norbetix.moonid.sdk.models.MoonIDCredential
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ClientSdkTest : AppTest() {

    @Before
    fun sdkNotInitialized() {
        // config and authCallback are static fields of the MoonIDSDK object, so they survive
        // between tests; clearing them by reflection makes each test start as if initialize had
        // never run.
        accessibleField(MoonIDSDK::class.java, "config").set(null, null)
        accessibleField(MoonIDSDK::class.java, "authCallback").set(null, null)
    }

    /** A calling app's screen that hands its results to the SDK, as handleResult asks. */
    class CallingActivity : Activity() {
        /**
         * Forwards the data without looking at requestCode or resultCode; handleResult alone
         * decides the outcome and passes it to the callback given to authenticate.
         */
        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            MoonIDSDK.handleResult(data)
        }
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
     * context; the tests check that the SDK adds it only in that case.
     */
    private fun Intent.isNewTask() = flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0

    @Test
    fun moonIdSdkSignsInThroughTheAuthScreen() {
        val (alice) = create("Alice")
        val results = mutableListOf<MoonIDAuthResult>()
        // Before initialize, the callback is called at once with an Error whose code is
        // NOT_INITIALIZED.
        MoonIDSDK.authenticate(app, MoonIDAuthRequest(appId = "com.example.shop")) { results += it }
        assertEquals("NOT_INITIALIZED", (results.single() as MoonIDAuthResult.Error).errorCode)

        MoonIDSDK.initialize(app, MoonIDConfig(appName = "Shop", appPackage = "com.example.shop"))
        assertTrue(MoonIDSDK.isMoonIDInstalled(app))
        // Called with the Application context, the launch carries NEW_TASK; from the Activity
        // below it goes through startActivityForResult without it.
        MoonIDSDK.authenticate(app, MoonIDAuthRequest(appId = "com.example.shop")) { results += it }
        assertTrue(shadowOf(app).nextStartedActivity.isNewTask())

        val caller = Robolectric.buildActivity(CallingActivity::class.java).setup().get()
        val request = MoonIDAuthRequest(appId = "com.example.shop", redirectUri = "shop://done", state = "st4te")
        MoonIDSDK.authenticate(caller, request) { results += it }
        val started = shadowOf(caller).nextStartedActivityForResult.intent
        assertFalse(started.isNewTask())
        val link = started.data!!
        // Defaults fill in the rest: action login, scope "email profile", response_type code and
        // sdk_version 1.0.0, and the nonce is the one the request object generated.
        assertEquals(
            listOf("com.example.shop", "login", request.nonce, "st4te", "shop://done", "email profile", "code", "1.0.0"),
            listOf("app_id", "action", "nonce", "state", "redirect_uri", "scope", "response_type", "sdk_version").map { link.getQueryParameter(it) }
        )
        assertEquals(AuthActivity::class.java.name, app.packageManager.resolveActivity(started, 0)!!.activityInfo.name)

        // Copying the started intent lets the real AuthActivity handle exactly what the SDK sent;
        // the returned intent is then delivered to the caller's onActivityResult.
        val returned = use(openAuth(Intent(started)))
        shadowOf(caller).receiveResult(started, Activity.RESULT_OK, returned)

        val success = results.last() as MoonIDAuthResult.Success
        assertEquals(alice.moonID, success.moonID)
        assertEquals(request.nonce, success.credential.nonce)
        assertTrue(success.credential.isValid())
        assertTrue(CryptoHelper.verifySignature("${alice.moonID}:${success.credential.challenge}:${request.nonce}", success.credential.signature, alice.publicKey))

        // Refused: the same result again, and one whose state, identity, nonce or signed challenge was changed
        assertEquals("INVALID_CREDENTIAL", (MoonIDSDK.handleResult(returned) as MoonIDAuthResult.Error).errorCode)
        // Each copy differs from the genuine result in one field only, so any single check that
        // let that field through would make its case pass.
        val altered = listOf(
            Intent(returned).putExtra("state", "other"),
            Intent(returned).putExtra("moon_id", "eve@mmail.moon"),
            Intent(returned).putExtra("credential", success.credential.copy(nonce = "other").toJson()),
            Intent(returned).putExtra("credential", success.credential.copy(challenge = "other").toJson()),
        )
        for (result in altered) {
            // A fresh authenticate comes before each attempt, because the replay above shows a
            // result is accepted only once per request; without it every variant would be refused
            // for that reason alone.
            MoonIDSDK.authenticate(caller, request) { results += it }
            assertEquals("INVALID_CREDENTIAL", (MoonIDSDK.handleResult(result) as MoonIDAuthResult.Error).errorCode)
        }
    }

    @Test
    fun moonIdSdkResultBranches() {
        // No intent, or a moon_id with no credential extra, counts as a cancel; a credential that
        // is not valid JSON is an INVALID_CREDENTIAL error.
        assertSame(MoonIDAuthResult.Cancelled, MoonIDSDK.handleResult(null))
        assertSame(MoonIDAuthResult.Cancelled, MoonIDSDK.handleResult(Intent().putExtra("moon_id", "a@mmail.moon")))
        val malformed = Intent().putExtra("moon_id", "a@mmail.moon").putExtra("credential", "{not json")
        assertEquals("INVALID_CREDENTIAL", (MoonIDSDK.handleResult(malformed) as MoonIDAuthResult.Error).errorCode)
        assertNotEquals(MoonIDSDK.generateNonce(), MoonIDSDK.generateNonce())

        val callingApp = Robolectric.buildActivity(Activity::class.java).setup().get()
        MoonIDSDK.openPlayStore(callingApp)
        // The store link targets this app's package, com.norbetix.ecosystem.
        assertEquals(Uri.parse("market://details?id=com.norbetix.ecosystem"), shadowOf(callingApp).nextStartedActivity.data)

        val now = System.currentTimeMillis()
        // timestamp is in milliseconds and expiresIn in seconds, so 300 s is 300_000 ms: a
        // credential 299_000 ms old is valid, and one 301_000 ms old has expired.
        fun credential(timestamp: Long) = MoonIDCredential("a", "A", "pk", "did", "c", "n", "s", timestamp, expiresIn = 300)
        assertTrue(credential(now - 299_000).isValid())
        assertFalse(credential(now - 301_000).isValid())
    }

    @Test
    fun moonAuthSdkLoginResultVerifiesOnlyUnchanged() {
        // getInstance before initialize throws IllegalStateException rather than returning null.
        val failure = runCatching { MoonAuthSDK.getInstance() }
        assertTrue(failure.exceptionOrNull() is IllegalStateException)
        val (alice) = create("Alice")
        val sdk = MoonAuthSDK.initialize(app)
        assertTrue(sdk.isMoonIDInstalled())

        // The intent is started by the caller itself and carries no NEW_TASK; here it goes
        // straight to the auth screen.
        val login = sdk.createLoginIntent("org.example.chessclub", callbackUrl = "chess://back", challenge = "chess-chal-7731")
        assertFalse(login.isNewTask())
        val returned = use(openAuth(login))
        val result = sdk.parseLoginResult(returned)

        assertTrue(result.success)
        // callbackUrl comes back as the redirect_uri extra.
        assertEquals("chess://back", returned.getStringExtra("redirect_uri"))
        assertEquals(listOf(alice.moonID, alice.publicKey, "Alice", alice.did, "chess-chal-7731"), listOf(result.moonID, result.publicKey, result.name, result.did, result.challenge))
        assertTrue(sdk.verifyLoginSignature(result.moonID, result.publicKey, result.signature, "chess-chal-7731"))
        assertTrue(result.isSignatureValid(result.challenge))
        assertFalse(result.isSignatureValid(result.challenge + "x"))
        // Changing only the moonID makes the check fail, so the signature is bound to the identity
        // as well as the challenge. A reversed signature string is refused too, and a null result
        // parses to success false.
        assertFalse(result.copy(moonID = "eve@mmail.moon").isSignatureValid(result.challenge))
        assertFalse(sdk.verifyLoginSignature(result.moonID, result.publicKey, result.signature.reversed(), result.challenge))
        assertFalse(sdk.parseLoginResult(null).success)
    }
}
