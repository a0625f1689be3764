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
        accessibleField(MoonIDSDK::class.java, "config").set(null, null)
        accessibleField(MoonIDSDK::class.java, "authCallback").set(null, null)
    }

    private fun startedByApp(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun moonIdSdkSignsInThroughTheAuthScreen() {
        val (alice) = create("Alice")
        val results = mutableListOf<MoonIDAuthResult>()
        MoonIDSDK.authenticate(app, MoonIDAuthRequest(appId = "com.example.shop")) { results += it }
        assertEquals("NOT_INITIALIZED", (results.single() as MoonIDAuthResult.Error).errorCode)

        MoonIDSDK.initialize(app, MoonIDConfig(appName = "Shop", appPackage = "com.example.shop"))
        assertTrue(MoonIDSDK.isMoonIDInstalled(app))
        val request = MoonIDAuthRequest(appId = "com.example.shop", redirectUri = "shop://done", state = "st4te")
        MoonIDSDK.authenticate(app, request) { results += it }
        val started = startedByApp()
        val link = started.data!!
        assertEquals(
            listOf("com.example.shop", "login", request.nonce, "st4te", "shop://done", "email profile", "code", "1.0.0"),
            listOf("app_id", "action", "nonce", "state", "redirect_uri", "scope", "response_type", "sdk_version").map { link.getQueryParameter(it) }
        )
        assertEquals(AuthActivity::class.java.name, app.packageManager.resolveActivity(started, 0)!!.activityInfo.name)

        val result = MoonIDSDK.handleResult(use(openAuth(started)))

        val success = result as MoonIDAuthResult.Success
        assertEquals(alice.moonID, success.moonID)
        assertEquals(request.nonce, success.credential.nonce)
        assertTrue(success.credential.isValid())
        assertTrue(CryptoHelper.verifySignature("${alice.moonID}:${success.credential.challenge}:${request.nonce}", success.credential.signature, alice.publicKey))
        assertSame(result, results.last())
    }

    @Test
    fun moonIdSdkResultBranches() {
        assertSame(MoonIDAuthResult.Cancelled, MoonIDSDK.handleResult(null))
        assertSame(MoonIDAuthResult.Cancelled, MoonIDSDK.handleResult(Intent().putExtra("moon_id", "a@mmail.moon")))
        val malformed = Intent().putExtra("moon_id", "a@mmail.moon").putExtra("credential", "{not json")
        assertEquals("INVALID_CREDENTIAL", (MoonIDSDK.handleResult(malformed) as MoonIDAuthResult.Error).errorCode)
        assertNotEquals(MoonIDSDK.generateNonce(), MoonIDSDK.generateNonce())

        val callingApp = Robolectric.buildActivity(Activity::class.java).setup().get()
        MoonIDSDK.openPlayStore(callingApp)
        assertEquals(Uri.parse("market://details?id=com.norbetix.ecosystem"), shadowOf(callingApp).nextStartedActivity.data)

        val now = System.currentTimeMillis()
        fun credential(timestamp: Long) = MoonIDCredential("a", "A", "pk", "did", "c", "n", "s", timestamp, expiresIn = 300)
        assertTrue(credential(now - 299_000).isValid())
        assertFalse(credential(now - 301_000).isValid())
    }

    @Test
    fun moonAuthSdkLoginResultVerifiesOnlyUnchanged() {
        val failure = runCatching { MoonAuthSDK.getInstance() }
        assertTrue(failure.exceptionOrNull() is IllegalStateException)
        val (alice) = create("Alice")
        val sdk = MoonAuthSDK.initialize(app)
        assertTrue(sdk.isMoonIDInstalled())

        val login = sdk.createLoginIntent("com.example.shop", callbackUrl = "shop://back", challenge = "ch")
        assertEquals(listOf("com.example.shop", "shop://back", "ch"), listOf("app_id", "callback", "challenge").map { login.data!!.getQueryParameter(it) })
        val result = sdk.parseLoginResult(use(openAuth(login)))

        assertTrue(result.success)
        assertEquals(listOf(alice.moonID, alice.publicKey, "Alice", alice.did), listOf(result.moonID, result.publicKey, result.name, result.did))
        assertTrue(sdk.verifyLoginSignature(result.moonID, result.publicKey, result.signature, result.challenge))
        assertTrue(result.isSignatureValid(result.challenge))
        assertFalse(result.isSignatureValid(result.challenge + "x"))
        assertFalse(result.copy(moonID = "eve@mmail.moon").isSignatureValid(result.challenge))
        assertFalse(sdk.verifyLoginSignature(result.moonID, result.publicKey, result.signature.reversed(), result.challenge))
        assertFalse(sdk.parseLoginResult(null).success)
    }
}
