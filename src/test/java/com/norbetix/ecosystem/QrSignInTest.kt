package com.norbetix.ecosystem

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import com.journeyapps.barcodescanner.ScanOptions
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The camera is a device: the scanner activity's result Intent is handed back as it would hand
 * it back; the website is a local HTTP server.
 */
class QrSignInTest : AppTest() {

    /**
     * Guarded by synchronized because the server's handler adds to it on the server's own thread
     * while the test thread reads.
     */
    private val requests = mutableListOf<JSONObject>()
    /**
     * Kept so stopServer can stop it after each test, or part-way through one to make the site
     * unreachable.
     */
    private var server: HttpServer? = null

    /**
     * The elvis to Unit gives the expression body type Unit rather than Unit?, so JUnit sees a
     * void method.
     */
    @After
    fun stopServer() = server?.stop(0) ?: Unit

    /** A website endpoint on this machine answering [status]; returns its notify URL. */
    private fun website(status: Int): String {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        val started = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        started.createContext("/moonid/complete") { exchange ->
            synchronized(requests) { requests += JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8)) }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        started.start()
        server = started
        return "http://127.0.0.1:${started.address.port}/moonid/complete"
    }

    private fun openScanner(): QRScannerActivity {
        // Granting first means the scanner starts scanning at once instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(QRScannerActivity::class.java).setup().get()
    }

    /** Hands back what the scanner read, or a cancelled scan for null. */
    private fun scan(scanner: QRScannerActivity, contents: String?) {
        val request = shadowOf(scanner).nextStartedActivityForResult
        assertEquals(PortraitCaptureActivity::class.java.name, request.intent.component!!.className)
        // A cancelled scan (null) sends RESULT_CANCELED with no data. Otherwise the read text goes
        // back in the extras the scanner library's result uses.
        val data = contents?.let { Intent().putExtra("SCAN_RESULT", it).putExtra("SCAN_RESULT_FORMAT", "QR_CODE") }
        shadowOf(scanner).receiveResult(request.intent, if (contents == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        idle()
    }

    /** Runs the auth screen the scanner opened, taps "Use This Identity", hands its result back. */
    private fun signIn(scanner: QRScannerActivity) {
        // The auth screen is run for real, and its result code and result intent are passed back
        // to the scanner as the system would.
        val request = shadowOf(scanner).nextStartedActivityForResult
        val auth = openAuth(request.intent)
        use(auth)
        shadowOf(scanner).receiveResult(request.intent, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)
    }

    /** What the scanner screen opened besides the scanner and the auth screen. */
    private fun opened(scanner: QRScannerActivity): List<Intent> =
        generateSequence { shadowOf(scanner).nextStartedActivity }.filter { it.action == Intent.ACTION_VIEW }.toList()

    @Test
    fun cameraPermissionIsAskedForFirst() {
        // No permission is granted here, so setup leads to a permission request.
        val refused = Robolectric.buildActivity(QRScannerActivity::class.java).setup().get()
        val asked = shadowOf(refused).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions.single())
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Camera permission required", latestToast())
        assertTrue(refused.isFinishing)

        val granted = Robolectric.buildActivity(QRScannerActivity::class.java).setup().get()
        val request = shadowOf(granted).lastRequestedPermission
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // After the grant, the scanner is started with its prompt and limited to QR codes.
        val scannerStart = shadowOf(granted).nextStartedActivityForResult.intent
        assertEquals(PortraitCaptureActivity::class.java.name, scannerStart.component!!.className)
        assertEquals("Scan MoonID QR Code", scannerStart.getStringExtra("PROMPT_MESSAGE"))
        assertEquals(ScanOptions.QR_CODE, scannerStart.getStringExtra("SCAN_FORMATS"))

        // The scan button starts the scanner again.
        granted.findViewById<View>(R.id.btnScan).performClick()
        assertEquals(PortraitCaptureActivity::class.java.name, shadowOf(granted).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun codesThatAreNotMoonIdLinksAndCancelledScans() {
        val scanner = openScanner()
        scan(scanner, "https://example.com/login")
        assertEquals("Invalid MoonID QR Code", latestToast())
        assertTrue(scanner.isFinishing)

        val again = openScanner()
        scan(again, null)
        assertEquals("Scan cancelled", latestToast())
        assertTrue(again.isFinishing)
    }

    @Test
    fun websiteIsToldWhoSignedIn() {
        val (alice) = create("Alice")
        val notifyUrl = website(200)
        val scanner = openScanner()

        // The notify URL is encoded so it travels as a single query value inside the moonid link.
        scan(scanner, "moonid://auth?app_id=com.example.shop&action=login&notify_url=${Uri.encode(notifyUrl)}&state=web1")
        // peek rather than next, so the request stays queued for signIn to take.
        val authStart = shadowOf(scanner).peekNextStartedActivityForResult().intent
        assertEquals(AuthActivity::class.java.name, authStart.component!!.className)
        signIn(scanner)

        // The website answers on another thread, so the toast is waited for instead of read at
        // once.
        waitForToast("Authentication successful. You can return to the website.")
        val body = synchronized(requests) { requests.single() }
        assertEquals(listOf("web1", alice.moonID, "Alice", "login"), listOf("state", "moonId", "name", "action").map { body.getString(it) })
        // credential is a JSON string nested inside the body and names the signed-in identity.
        assertEquals(alice.moonID, JSONObject(body.getString("credential")).getString("moonID"))
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun websiteFailuresAreReported() {
        create("Alice")
        // The site answers 500, which is reported differently from an unreachable site.
        val failingSite = website(500)
        val scanner = openScanner()
        scan(scanner, "moonid://auth?app_id=shop&action=login&notify_url=${Uri.encode(failingSite)}&state=s")
        signIn(scanner)
        waitForToast("Authentication completed but server update failed")

        // With the server stopped, the same URL refuses connections, giving the network-error
        // message.
        stopServer()
        val offline = openScanner()
        scan(offline, "moonid://auth?app_id=shop&action=login&notify_url=${Uri.encode(failingSite)}&state=s")
        signIn(offline)
        waitForToast("Network error while completing authentication")
    }

    @Test
    fun withoutNotifyUrlTheRedirectDecides() {
        val (alice) = create("Alice")
        val web = openScanner()
        // With no notify_url, an https redirect opens nothing and only shows the success toast.
        scan(web, "moonid://auth?app_id=shop&action=login&redirect_uri=${Uri.encode("https://shop.example/cb")}&state=s")
        signIn(web)
        assertEquals("Authentication successful. You can return to the website.", latestToast())
        assertEquals(emptyList<Intent>(), opened(web))

        val appLink = openScanner()
        // A custom-scheme redirect is opened as a VIEW intent carrying moon_id, state, name and
        // credential as query parameters.
        scan(appLink, "moonid://auth?app_id=shop&action=login&redirect_uri=${Uri.encode("shop://cb")}&state=s2")
        signIn(appLink)
        val opened = opened(appLink).single()
        assertEquals("shop", opened.data!!.scheme)
        assertEquals(listOf(alice.moonID, "s2", "Alice"), listOf("moon_id", "state", "name").map { opened.data!!.getQueryParameter(it) })
        assertTrue(opened.data!!.getQueryParameter("credential")!!.contains(alice.moonID))
    }

    @Test
    fun cancellingOnTheAuthScreen() {
        create("Alice")
        val scanner = openScanner()
        // Neither notify_url nor redirect_uri is given; cancelling decides the outcome.
        scan(scanner, "moonid://auth?app_id=shop&action=login&state=s")
        val request = shadowOf(scanner).nextStartedActivityForResult
        val auth = openAuth(request.intent)
        auth.findViewById<View>(R.id.btnCancel).performClick()
        // A cancelled auth screen hands back its result code with no data.
        shadowOf(scanner).receiveResult(request.intent, shadowOf(auth).resultCode, null)

        assertEquals("Authentication cancelled", latestToast())
        assertTrue(scanner.isFinishing)
    }
}
