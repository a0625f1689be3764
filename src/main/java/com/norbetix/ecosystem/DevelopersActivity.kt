/*
 * Shows a developer guide screen for wiring an app-to-app and website login flow into another app.
 * onCreate inflates the view binding, then wires tab and button listeners, fills a RecyclerView
 * with fixed code snippets and draws a demo QR code, in that order. Two tabs swap visibility
 * between a mobile panel and a website panel. The website panel builds a deep-link URI from two
 * text fields and either renders it as a QR bitmap through ZXing or fills it into a JavaScript
 * template for the clipboard. Copy actions put plain text on the system clipboard and confirm with
 * a toast, while the remaining buttons hand off to other apps through implicit intents.
 */
package com.norbetix.ecosystem

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.norbetix.ecosystem.databinding.ActivityDevelopersBinding

class DevelopersActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any setup call runs; every other method reads its views through
     * it, so none of them may be called before that assignment.
     */
    private lateinit var binding: ActivityDevelopersBinding
    /**
     * Assigned in setupCodeSnippets. copyAllCodeToClipboard reads it back, which works because its
     * button can only be tapped after onCreate has finished.
     */
    private lateinit var adapter: CodeSnippetAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDevelopersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // setupUI must run first so the mobile tab is already selected. setupQRCodeDemo then
        // writes into the QR views of the website panel even while that panel is hidden.
        setupUI()
        setupCodeSnippets()
        setupQRCodeDemo()
    }

    private fun setupUI() {
        // The up arrow shown here is routed to onSupportNavigateUp at the end of the class.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "MoonID SDK Integration"

        // Mobile / Website tab toggle
        binding.tabMobile.setOnClickListener { showMobileIntegration() }
        binding.tabWebsite.setOnClickListener { showWebsiteIntegration() }

        // Buttons
        binding.btnCopyAllCode.setOnClickListener { copyAllCodeToClipboard() }
        binding.btnDownloadApk.setOnClickListener { downloadMoonIDApk() }
        binding.btnOpenWebsite.setOnClickListener { openWebsite() }
        binding.btnContactSupport.setOnClickListener { contactSupport() }
        binding.btnGenerateQR.setOnClickListener { generateQRForWebsite() }
        binding.btnCopyWebCode.setOnClickListener { copyWebIntegrationCode() }

        // Forces a known starting state, with exactly one panel visible, whatever visibility the
        // layout declares.
        showMobileIntegration()
    }

    private fun setupCodeSnippets() {
        // The snippet bodies are raw strings written from column zero with no trimIndent, so they
        // are shown and copied exactly as written here. The list order is also the order used for
        // the combined copy.
        val codeSnippets = listOf(
            CodeSnippet(
                title = "Step 1: Add SDK Dependency",
                language = "gradle",
                code = """// app/build.gradle
dependencies {
    implementation files('libs/moonid-sdk-release.aar')
    implementation 'com.google.code.gson:gson:2.10.1'
    implementation 'androidx.core:core-ktx:1.12.0'
}""",
                description = "Add MoonID SDK AAR file"
            ),

            CodeSnippet(
                title = "Step 2: AndroidManifest.xml",
                language = "xml",
                code = """<!-- AndroidManifest.xml -->
<queries>
    <package android:name="com.norbetix.ecosystem" />
</queries>

<activity
    android:name=".LoginActivity"
    android:exported="true"
    android:launchMode="singleTop">
    <intent-filter>
        <action android:name="android.intent.action.VIEW" />
        <category android:name="android.intent.category.DEFAULT" />
        <category android:name="android.intent.category.BROWSABLE" />
        <data
            android:scheme="com.your.app.package"
            android:host="moonid_auth" />
    </intent-filter>
</activity>""",
                description = "Add queries and deep link in manifest"
            ),

            CodeSnippet(
                title = "Step 3: Initialize SDK",
                language = "kotlin",
                code = """// MyApplication.kt
import android.app.Application
import com.norbetix.moonid.sdk.MoonIDSDK
import com.norbetix.moonid.sdk.models.MoonIDConfig

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        MoonIDSDK.initialize(
            context = this,
            config = MoonIDConfig(
                appName = "Your App Name",
                appPackage = "com.your.app.package",
                debugMode = BuildConfig.DEBUG
            )
        )
    }
}""",
                description = "Initialize SDK in Application class"
            ),

            CodeSnippet(
                title = "Step 4: Login With MoonID (App-to-App)",
                language = "kotlin",
                code = """private val moonIDLauncher = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
) { result ->
    val authResult = MoonIDSDK.handleResult(result.data)
    when (authResult) {
        is MoonIDAuthResult.Success -> {
            val moonID = authResult.moonID
            val name = authResult.credential.name
            val credentialJson = authResult.credential.toJson()
            verifyWithBackend(credentialJson, moonID, name)
        }
        is MoonIDAuthResult.Cancelled -> {
            Toast.makeText(this, "Login cancelled", Toast.LENGTH_SHORT).show()
        }
        is MoonIDAuthResult.Error -> {
            Toast.makeText(this, authResult.message, Toast.LENGTH_LONG).show()
        }
        else -> {
            Toast.makeText(this, "Unknown error", Toast.LENGTH_SHORT).show()
        }
    }
}

private fun loginWithMoonID() {
    if (!MoonIDSDK.isMoonIDInstalled(this)) {
        showInstallDialog()
        return
    }
    // App-to-App: redirect_uri empty or custom scheme
    val deepLink = "moonid://auth?app_id=com.your.app.package&action=login"
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
    moonIDLauncher.launch(intent)
}""",
                description = "App-to-App login"
            ),

            CodeSnippet(
                title = "Step 5: Signup With MoonID (App-to-App)",
                language = "kotlin",
                code = """private fun signupWithMoonID() {
    if (!MoonIDSDK.isMoonIDInstalled(this)) {
        showInstallDialog()
        return
    }
    val deepLink = "moonid://auth?app_id=com.your.app.package&action=signup"
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
    moonIDLauncher.launch(intent)
}""",
                description = "App-to-App signup"
            ),

            CodeSnippet(
                title = "Step 6: Send Credential to Your Backend",
                language = "kotlin",
                code = """private fun verifyWithBackend(credentialJson: String, moonId: String, name: String) {
    val body = JSONObject().apply {
        put("moonId", moonId)
        put("credential", credentialJson)
        put("name", name)
        put("action", "login") // or "signup"
    }
    // POST https://YOUR-API.com/auth/moonid
    // Backend must verify signature + publicKey binding
}""",
                description = "Send credential to backend"
            ),

            CodeSnippet(
                title = "Step 7: Website - Start Session + Deep Link",
                language = "javascript",
                code = """// login.js / signup.js
async function loginWithMoonID(action = 'login') {
  const state = Math.random().toString(36).substring(2, 15) + '.' + action;
  sessionStorage.setItem('moonid_state', state);
  sessionStorage.setItem('moonid_action', action);

  // 1. Backend pe session start karo
  const startRes = await fetch('https://YOUR-API.com/api/moonid/web-start', {
    method: 'POST',
    headers: { 'Content-Type': 'application/json' },
    body: JSON.stringify({ state, action })
  });
  if (!startRes.ok) {
    alert('Failed to start MoonID session');
    return;
  }

  const appId = 'com.your.app';
  const redirectUri = window.location.origin + '/auth/callback';
  // IMPORTANT: notify_url = aapka backend endpoint
  const notifyUrl = 'https://YOUR-API.com/api/moonid/web-complete';

  const deepLink =
    'moonid://auth' +
    '?app_id=' + encodeURIComponent(appId) +
    '&action=' + encodeURIComponent(action) +
    '&redirect_uri=' + encodeURIComponent(redirectUri) +
    '&notify_url=' + encodeURIComponent(notifyUrl) +
    '&state=' + encodeURIComponent(state) +
    '&source=qr';

  // Mobile: deep link open
  // Desktop: QR dikhao + polling start
  const isMobile = /iPhone|iPad|iPod|Android/i.test(navigator.userAgent);
  if (isMobile) {
    window.location.href = deepLink;
  } else {
    showQRCode(deepLink);      // apna QR component
    startPolling(state);       // status poll
  }
}""",
                description = "Session start + notify_url (Chrome nahi khulega)"
            ),

            CodeSnippet(
                title = "Step 8: Website - Poll Status",
                language = "javascript",
                code = """function startPolling(state) {
  const interval = setInterval(async () => {
    try {
      const res = await fetch(
        'https://YOUR-API.com/api/moonid/status?state=' + encodeURIComponent(state)
      );
      const data = await res.json();

      if (data.status === 'success' && data.token) {
        clearInterval(interval);
        localStorage.setItem('token', data.token);
        localStorage.setItem('user', JSON.stringify(data.user));
        sessionStorage.removeItem('moonid_state');
        sessionStorage.removeItem('moonid_action');
        window.location.href = '/dashboard';
      }

      if (data.status === 'error') {
        clearInterval(interval);
        alert(data.error || 'MoonID failed');
      }
    } catch (e) {
      // network hiccup - keep polling
    }
  }, 2000);

  // safety timeout 3 min
  setTimeout(() => {
    clearInterval(interval);
    alert('Timed out. Please try again.');
  }, 180000);
}""",
                description = "Poll until success → dashboard"
            ),

            CodeSnippet(
                title = "Step 9: Backend - web-start / web-complete / status",
                language = "javascript",
                code = """// POST /api/moonid/web-start
// Body: { state, action }
// → Redis/session me pending store karo

// POST /api/moonid/web-complete   ← MoonID app isko call karegi
// Body: { state, moonId, credential, name, action }
// → processMoonIDAuth() chalao
// → success ho to session me token + user store karo

// GET /api/moonid/status?state=xxx
// → pending / success (token + user) / error return karo
// → success pe session delete kar do

// Signature verify + publicKey binding wahi rehti hai
// jo aapke existing processMoonIDAuth me hai""",
                description = "Backend endpoints for QR flow (no browser open)"
            ),

            CodeSnippet(
                title = "Step 10: Callback Page (mobile fallback)",
                language = "javascript",
                code = """// /auth/callback
// Mobile browser deep-link return ke case me use hota hai

const params = new URLSearchParams(window.location.search);
const moonId = params.get('moon_id');
const credential = params.get('credential');
const state = params.get('state');
const name = params.get('name');

const savedState = sessionStorage.getItem('moonid_state');
if (!moonId || !credential || state !== savedState) {
  alert('Security check failed');
  window.location.href = '/login';
  return;
}

const action = sessionStorage.getItem('moonid_action') || 'login';

const res = await fetch('https://YOUR-API.com/api/moonid', {
  method: 'POST',
  headers: { 'Content-Type': 'application/json' },
  body: JSON.stringify({ moonId, credential, name, action })
});

const data = await res.json();
if (!res.ok) {
  alert(data.error || 'Failed');
  return;
}

localStorage.setItem('token', data.token);
window.location.href = '/dashboard';""",
                description = "Mobile return fallback"
            ),

            CodeSnippet(
                title = "Step 11: Security Model",
                language = "text",
                code = """1. Private Key  → only on user phone
2. Public Key   → sent in credential, stored at signup
3. Signature    → moonId:challenge[:nonce]  (SHA256withRSA)
4. Server:
   - Verifies signature
   - SIGNUP: stores publicKey
   - LOGIN: rejects if publicKey mismatch
5. notify_url → MoonID app POSTs result (no Chrome)
6. state → CSRF protection""",
                description = "Security overview"
            )
        )

        // A tap on a row copies only that row's snippet through copyCodeToClipboard.
        adapter = CodeSnippetAdapter { snippet ->
            copyCodeToClipboard(snippet)
        }

        binding.recyclerViewCode.layoutManager = LinearLayoutManager(this)
        binding.recyclerViewCode.adapter = adapter
        // The list handed over here is what copyAllCodeToClipboard later reads through
        // currentList.
        adapter.submitList(codeSnippets)
    }

    private fun setupQRCodeDemo() {
        // The demo link uses fixed placeholder values and a fixed state, so the same image is
        // drawn on every launch until generateQRForWebsite replaces it.
        val deepLink = "moonid://auth?app_id=com.your.app&action=login&redirect_uri=https://your-website.com/auth/callback&notify_url=https://your-api.com/api/moonid/web-complete&state=demo123&source=qr"
        // If encoding throws, the image view is hidden and the screen still opens. The title and
        // subtitle then keep whatever text the layout gave them.
        try {
            val qrBitmap = generateQRCode(deepLink, 300)
            binding.ivQRCode.setImageBitmap(qrBitmap)
            binding.tvQRTitle.text = "Website Login QR"
            binding.tvQRSubtitle.text = "Scan with MoonID app"
        } catch (e: Exception) {
            binding.ivQRCode.visibility = View.GONE
        }
    }

    /**
     * Turns text into a square black-and-white bitmap of size by size pixels. ZXing encodes the
     * text into a BitMatrix scaled to the requested dimensions, and each matrix cell is then
     * copied to one pixel. For example, size 300 means 90,000 setPixel calls on the main thread.
     */
    private fun generateQRCode(text: String, size: Int): Bitmap {
        val writer = MultiFormatWriter()
        // ZXing's encode throws a WriterException when the text cannot be encoded. Both callers
        // catch Exception around this call.
        val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, size, size)
        // RGB_565 has no alpha channel, which is enough here because every pixel is set to opaque
        // black or white below.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        for (x in 0 until size) {
            for (y in 0 until size) {
                // A true cell marks a dark module of the code. Every pixel is written, so the
                // bitmap's initial contents never show through.
                bitmap.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
            }
        }
        return bitmap
    }

    /**
     * Highlights the mobile tab and shows only the mobile panel. showWebsiteIntegration does the
     * reverse with the same four colour calls.
     */
    private fun showMobileIntegration() {
        binding.tabMobile.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        binding.tabMobile.setTextColor(Color.WHITE)
        binding.tabWebsite.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_200))
        binding.tabWebsite.setTextColor(Color.BLACK)
        binding.mobileIntegration.visibility = View.VISIBLE
        binding.websiteIntegration.visibility = View.GONE
    }

    private fun showWebsiteIntegration() {
        binding.tabWebsite.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        binding.tabWebsite.setTextColor(Color.WHITE)
        binding.tabMobile.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_200))
        binding.tabMobile.setTextColor(Color.BLACK)
        binding.mobileIntegration.visibility = View.GONE
        binding.websiteIntegration.visibility = View.VISIBLE
    }

    private fun generateQRForWebsite() {
        // takeIf turns an empty field into null so the placeholder is used. A field holding only
        // spaces is kept as typed.
        val appId = binding.etAppId.text?.toString()?.takeIf { it.isNotEmpty() } ?: "com.your.app"
        val redirectUri = binding.etRedirectUri.text?.toString()?.takeIf { it.isNotEmpty() } ?: "https://your-website.com/auth/callback"
        val notify = "https://your-api.com/api/moonid/web-complete"
        // The redirect and notify values go through Uri.encode so their colons and slashes do not
        // split the outer query; for example "a:b/c" becomes "a%3Ab%2Fc". The app id and state are
        // inserted as they are.
        val deepLink = "moonid://auth?app_id=$appId&action=login&redirect_uri=${Uri.encode(redirectUri)}&notify_url=${Uri.encode(notify)}&state=demo&source=qr"
        try {
            // Uses 400 pixels, larger than the 300 used for the demo, and draws into the same
            // image view, replacing the demo code.
            val qrBitmap = generateQRCode(deepLink, 400)
            binding.ivQRCode.setImageBitmap(qrBitmap)
            binding.tvQRTitle.text = "QR Generated"
            binding.tvQRSubtitle.text = "App ID: $appId"
            Toast.makeText(this, "QR Code generated", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // On failure only a toast with the exception message appears, and the previously shown
            // image and texts stay as they were.
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun copyWebIntegrationCode() {
        // Uses the same fallbacks as generateQRForWebsite, so the copied script and the generated
        // QR code describe the same app id and redirect.
        val appId = binding.etAppId.text?.toString()?.takeIf { it.isNotEmpty() } ?: "com.your.app"
        val redirectUri = binding.etRedirectUri.text?.toString()?.takeIf { it.isNotEmpty() } ?: "https://your-website.com/auth/callback"
        val notify = "https://your-api.com/api/moonid/web-complete"
        // The ${...} placeholders are Kotlin templates filled in now, before copying.
        // encodeURIComponent and the random state are JavaScript and run later in the browser.
        // trimIndent strips the common leading indentation so the pasted script starts at column
        // zero.
        val webCode = """
async function loginWithMoonID() {
  const state = Math.random().toString(36).substring(2, 15) + '.login';
  sessionStorage.setItem('moonid_state', state);
  sessionStorage.setItem('moonid_action', 'login');

  await fetch('https://your-api.com/api/moonid/web-start', {
    method: 'POST',
    headers: { 'Content-Type': 'application/json' },
    body: JSON.stringify({ state, action: 'login' })
  });

  const deepLink = 'moonid://auth' +
    '?app_id=${appId}' +
    '&action=login' +
    '&redirect_uri=' + encodeURIComponent('${redirectUri}') +
    '&notify_url=' + encodeURIComponent('${notify}') +
    '&state=' + encodeURIComponent(state) +
    '&source=qr';

  // Desktop: show QR + poll
  // Mobile: window.location.href = deepLink
}
        """.trimIndent()
        // The same clipboard pattern appears in all three copy methods: a plain-text ClipData
        // whose label is only descriptive and whose text is what gets pasted.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Web Code", webCode))
        Toast.makeText(this, "Web code copied", Toast.LENGTH_SHORT).show()
    }

    private fun downloadMoonIDApk() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/example-org/example-app/releases/latest")))
    }

    private fun openWebsite() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://developer-portal.example/developers")))
    }

    private fun contactSupport() {
        // The message/rfc822 type narrows the chooser to apps that accept email. Only the
        // recipient and subject are filled in, so the body starts empty.
        val emailIntent = Intent(Intent.ACTION_SEND).apply {
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@developer-portal.example"))
            putExtra(Intent.EXTRA_SUBJECT, "MoonID Integration Help")
        }
        // createChooser shows the app picker every time, even if the user chose a default email
        // app before.
        startActivity(Intent.createChooser(emailIntent, "Send email..."))
    }

    private fun copyAllCodeToClipboard() {
        // Each snippet is prefixed with its title as a comment line and separated from the next by
        // a blank line. For example, titles A and B give "// A", A's code, an empty line, "// B",
        // then B's code.
        val allCode = adapter.currentList.joinToString("\n\n") { "// ${it.title}\n${it.code}" }
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("MoonID Code", allCode))
        Toast.makeText(this, "All code copied", Toast.LENGTH_SHORT).show()
    }

    private fun copyCodeToClipboard(snippet: CodeSnippet) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the code is copied, not the title or description. The title appears just in the
        // toast.
        clipboard.setPrimaryClip(ClipData.newPlainText("Code", snippet.code))
        Toast.makeText(this, "Copied: ${snippet.title}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Up navigation behaves like the back button. Returning true tells the framework the event was
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean { onBackPressed(); return true }
}
