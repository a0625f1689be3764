package com.norbetix.ecosystem

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.norbetix.ecosystem.databinding.ActivityQrScannerBinding
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class QRScannerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityQrScannerBinding
    private val TAG = "QRScannerActivity"

    /**
     * Registered as a property initializer because AndroidX requires registerForActivityResult to
     * be called before the activity is started. The branches below are checked in order:
     * notify_url first, then an http(s) redirect, then a deep-link redirect.
     */
    private val authLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

        Log.d(TAG, "========== AUTH ACTIVITY RESULT ==========")
        Log.d(TAG, "Result code: ${result.resultCode}")

        // A missing result intent is treated the same as a non-OK result code: both fall to the
        // cancelled branch.
        if (result.resultCode == RESULT_OK && result.data != null) {

            val data = result.data

            val redirectUri = data?.getStringExtra("redirect_uri")
            val notifyUrl   = data?.getStringExtra("notify_url")
            val credential  = data?.getStringExtra("credential")
            val moonID      = data?.getStringExtra("moon_id")
            val state       = data?.getStringExtra("state")
            val name        = data?.getStringExtra("name")
            val action      = data?.getStringExtra("action") ?: "login"

            Log.d(TAG, "redirectUri: $redirectUri")
            Log.d(TAG, "notifyUrl: $notifyUrl")
            Log.d(TAG, "moonID: $moonID")

            // Every route below needs credential and moon_id, so either one missing ends the flow.
            // A missing name or state later becomes an empty string.
            if (credential == null || moonID == null) {
                Toast.makeText(this, "Invalid data received", Toast.LENGTH_LONG).show()
                finish()
                return@registerForActivityResult
            }

            // --- notify_url flow ---
            if (!notifyUrl.isNullOrBlank()) {
                // notifyWebsite returns at once and finishes the activity later from its UI
                // callback. Returning here keeps the branches below from also running.
                notifyWebsite(notifyUrl, moonID, credential, name, state, action)
                return@registerForActivityResult
            }

            // --- If redirect_uri is a real HTTP(S) URL, do NOT launch it as deeplink ---
            if (!redirectUri.isNullOrBlank() &&
                (redirectUri.startsWith("http://") || redirectUri.startsWith("https://"))
            ) {
                // An http(s) redirect is not opened. The user is only told to go back to the
                // website.
                Toast.makeText(this, "Authentication successful. You can return to the website.", Toast.LENGTH_LONG).show()
                finish()
                return@registerForActivityResult
            }

            // --- Deep-link flow ---
            if (!redirectUri.isNullOrBlank()) {
                val callbackUrl = Uri.parse(redirectUri)
                    .buildUpon()
                    .appendQueryParameter("moon_id", moonID)
                    .appendQueryParameter("credential", credential)
                    .appendQueryParameter("state", state ?: "")
                    .appendQueryParameter("name", name ?: "")
                    .build()

                val intent = Intent(Intent.ACTION_VIEW, callbackUrl)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)

                Toast.makeText(this, "Authentication successful", Toast.LENGTH_SHORT).show()
                finish()
                return@registerForActivityResult
            }

            // Reached only when both notify_url and redirect_uri are blank.
            Toast.makeText(this, "Invalid data received", Toast.LENGTH_LONG).show()
            finish()

        } else {
            Toast.makeText(this, "Authentication cancelled", Toast.LENGTH_SHORT).show()
            finish()
        }
    }



    /**
     * Null contents means the scanner closed without reading a code.
     */
    private val scanLauncher = registerForActivityResult(
        ScanContract()
    ) { result ->
        result.contents?.let { qrData ->
            handleScannedQR(qrData)
        } ?: run {
            Toast.makeText(this, "Scan cancelled", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * A denial closes the activity, because scanning cannot go ahead without the camera.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            startQrScan()
        } else {
            Toast.makeText(
                this,
                "Camera permission required",
                Toast.LENGTH_LONG
            ).show()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fixed to portrait, matching the locked orientation of the capture activity.
        requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        binding = ActivityQrScannerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        checkCameraPermission()

        // The button calls startQrScan directly and relies on the permission check above having
        // already succeeded.
        binding.btnScan.setOnClickListener {
            startQrScan()
        }
    }

    private fun checkCameraPermission() {

        val permission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        )

        if (permission != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            startQrScan()
        }
    }

    private fun startQrScan() {

        // Limits the scanner to QR codes and uses PortraitCaptureActivity so the scan screen stays
        // in portrait.
        val options = ScanOptions()
            .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            .setPrompt("Scan MoonID QR Code")
            .setCameraId(0)
            .setBeepEnabled(true)
            .setBarcodeImageEnabled(true)
            .setOrientationLocked(true)
            .setCaptureActivity(PortraitCaptureActivity::class.java)

        scanLauncher.launch(options)
    }

    private fun handleScannedQR(qrData: String) {

        try {

            Log.d(TAG, "========== QR SCANNED ==========")
            Log.d(TAG, "QR Data: $qrData")

            val uri = Uri.parse(qrData)

            if (uri.scheme != "moonid" || uri.host != "auth") {
                Log.e(TAG, "Invalid QR Code")
                Toast.makeText(
                    this,
                    "Invalid MoonID QR Code",
                    Toast.LENGTH_LONG
                ).show()
                finish()
                return
            }

            // A missing parameter becomes an empty string, or "login" for action, so AuthActivity
            // always receives all five extras as non-null strings.
            val appId = uri.getQueryParameter("app_id") ?: ""
            val state = uri.getQueryParameter("state") ?: ""
            val action = uri.getQueryParameter("action") ?: "login"
            val redirectUri = uri.getQueryParameter("redirect_uri") ?: ""
            val notifyUrl = uri.getQueryParameter("notify_url") ?: ""

            Log.d(TAG, "App ID: $appId")
            Log.d(TAG, "Action: $action")
            Log.d(TAG, "Redirect URI: $redirectUri")
            Log.d(TAG, "Notify URL: $notifyUrl")
            Log.d(TAG, "State: $state")

            val intent = Intent(
                this,
                AuthActivity::class.java
            ).apply {

                // The full scanned URI is also passed as the intent data, alongside the extracted
                // extras.
                data = Uri.parse(qrData)

                putExtra("app_id", appId)
                putExtra("action", action)
                putExtra("redirect_uri", redirectUri)
                putExtra("notify_url", notifyUrl)
                putExtra("state", state)
            }

            authLauncher.launch(intent)

        } catch (e: Exception) {

            // Any exception raised while parsing or launching is reported to the user and closes
            // the activity.
            Log.e(TAG, "Error parsing QR: ${e.message}")

            Toast.makeText(
                this,
                "Error: ${e.message}",
                Toast.LENGTH_LONG
            ).show()

            finish()
        }
    }

    /**
     * The JSON body uses the key "moonId", while the deep-link route uses "moon_id". For example,
     * it sends {"state":"","moonId":"m1","credential":"c","name":"","action":"login"}.
     */
    private fun notifyWebsite(
        notifyUrl: String,
        moonId: String,
        credential: String,
        name: String?,
        state: String?,
        action: String
    ) {
        // Runs on a separate thread because Android throws NetworkOnMainThreadException for
        // network calls made on the main thread.
        Thread {
            try {
                val json = JSONObject().apply {
                    put("state", state ?: "")
                    put("moonId", moonId)
                    put("credential", credential)
                    put("name", name ?: "")
                    put("action", action)
                }

                val url = URL(notifyUrl)
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    doOutput = true
                    // Both limits are 15 seconds. A timeout throws and lands in the catch below.
                    connectTimeout = 15000
                    readTimeout = 15000
                }

                // use closes the stream after writing. Reading responseCode then completes the
                // request and returns the HTTP status.
                conn.outputStream.use { os ->
                    os.write(json.toString().toByteArray(Charsets.UTF_8))
                }

                val code = conn.responseCode
                Log.d(TAG, "notify_url response: $code")

                // Toasts and finish() must run on the UI thread, not on this worker thread.
                runOnUiThread {
                    // Only 2xx counts as success. A 302 or a 500 shows the failure message, but
                    // the activity still finishes.
                    if (code in 200..299) {
                        Toast.makeText(this, "Authentication successful. You can return to the website.", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(this, "Authentication completed but server update failed", Toast.LENGTH_LONG).show()
                    }
                    finish()
                }

            } catch (e: Exception) {
                Log.e(TAG, "notify_url error: ${e.message}")
                runOnUiThread {
                    Toast.makeText(this, "Network error while completing authentication", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }.start()
    }



    /**
     * Up navigation just closes this screen and reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
