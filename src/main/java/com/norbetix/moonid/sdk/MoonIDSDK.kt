package com.norbetix.moonid.sdk

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.norbetix.moonid.sdk.models.MoonIDAuthRequest
import com.norbetix.moonid.sdk.models.MoonIDAuthResult
import com.norbetix.moonid.sdk.models.MoonIDConfig
import com.norbetix.moonid.sdk.models.MoonIDCredential
import com.norbetix.moonid.sdk.utils.CryptoHelper

/**
 * Main MoonID SDK Class
 */
object MoonIDSDK {
    private const val TAG = "MoonIDSDK"
    
    private const val MOONID_PACKAGE = "com.norbetix.ecosystem"
    private const val MOONID_SCHEME = "moonid"
    private const val MOONID_AUTHORITY = "auth"
    /**
     * Request code passed to startActivityForResult when the caller is an Activity.
     */
    private const val AUTH_REQUEST_CODE = 0x4D49
    
    /**
     * Set only by initialize; authenticate checks it for null and otherwise does not read it.
     */
    private var config: MoonIDConfig? = null
    private val gson = Gson()
    private var authCallback: ((MoonIDAuthResult) -> Unit)? = null
    /**
     * Kept between authenticate and handleResult so the returned nonce and state can be compared
     * with what was sent.
     */
    private var pendingRequest: MoonIDAuthRequest? = null
    
    /**
     * Initialize SDK with configuration
     */
    fun initialize(context: Context, config: MoonIDConfig): Result<Boolean> {
        return try {
            this.config = config
            Log.i(TAG, "✅ MoonID SDK initialized for: ${config.appName}")
            Result.success(true)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Initialization failed", e)
            Result.failure(e)
        }
    }
    
    /**
     * Check if MoonID app is installed
     */
    fun isMoonIDInstalled(context: Context): Boolean {
        return try {
            val pm = context.packageManager
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("$MOONID_SCHEME://$MOONID_AUTHORITY")
            }
            pm.queryIntentActivities(intent, 0).isNotEmpty()
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Start authentication flow
     */
    fun authenticate(
        context: Context,
        request: MoonIDAuthRequest,
        callback: (MoonIDAuthResult) -> Unit
    ) {
        // Reports the error through the callback and returns without changing the stored callback
        // or request.
        if (config == null) {
            callback(
                MoonIDAuthResult.Error(
                    "SDK not initialized. Call initialize() first",
                    "NOT_INITIALIZED"
                )
            )
            return
        }
        
        // Store callback
        authCallback = callback
        pendingRequest = request
        
        // Build deep link
        val deepLink = buildDeepLink(request)
        
        Log.d(TAG, "🔗 Deep link: $deepLink")
        
        // Start intent
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(deepLink)
            putExtra("app_id", request.appId)
            putExtra("action", request.action)
            putExtra("nonce", request.nonce)
            putExtra("redirect_uri", request.redirectUri)
            putExtra("state", request.state)
        }
        
        try {
            // Only an Activity can receive an activity result; other contexts need
            // FLAG_ACTIVITY_NEW_TASK and get no onActivityResult call.
            if (context is Activity) {
                context.startActivityForResult(intent, AUTH_REQUEST_CODE)
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            Log.i(TAG, "🔐 Auth started for: ${request.appId}")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to start auth", e)
            
            // No app resolved the deep link.
            if (e is ActivityNotFoundException) {
                callback(
                    MoonIDAuthResult.Error(
                        "MoonID app not installed",
                        "APP_NOT_INSTALLED"
                    )
                )
            } else {
                callback(
                    MoonIDAuthResult.Error(
                        e.message ?: "Unknown error",
                        "UNKNOWN_ERROR"
                    )
                )
            }
            
            // Only the callback is cleared here; pendingRequest stays set until the next
            // authenticate or handleResult replaces or clears it.
            authCallback = null
        }
    }
    
    /**
     * Handle auth result from MoonID app (call this in onActivityResult)
     */
    fun handleResult(data: Intent?): MoonIDAuthResult {
        // A null Intent counts as cancellation: the callback fires and both slots are cleared.
        if (data == null) {
            val result = MoonIDAuthResult.Cancelled
            authCallback?.invoke(result)
            authCallback = null
            pendingRequest = null
            return result
        }
        
        val credentialStr = data.getStringExtra("credential")
        val moonID = data.getStringExtra("moon_id")
        
        // If either the credential or moon_id extra is missing, the result is Cancelled rather
        // than an error.
        val result = if (credentialStr != null && moonID != null) {
            try {
                val credential = gson.fromJson(credentialStr, MoonIDCredential::class.java)
                // Only the answer to the pending request, signed by the credential's key, is accepted.
                val request = pendingRequest
                // The signed payload is rebuilt from the credential's own moonID, challenge and
                // nonce.
                val signed = MoonIDCredential.signedData(credential.moonID, credential.challenge, credential.nonce)
                // Any failed check gives INVALID_CREDENTIAL: no pending request, moon_id extra
                // differing from the credential, nonce or state differing from the request, or a
                // signature that does not verify with the credential's public key. For example,
                // sending nonce "n1" and receiving "n2" is rejected.
                if (request == null || credential.moonID != moonID || credential.nonce != request.nonce ||
                    data.getStringExtra("state") != request.state ||
                    !com.norbetix.ecosystem.CryptoHelper.verifySignature(signed, credential.signature, credential.publicKey)
                ) MoonIDAuthResult.Error("Credential does not match the request", "INVALID_CREDENTIAL")
                else MoonIDAuthResult.Success(
                    moonID = moonID,
                    credential = credential,
                    rawData = data.extras ?: Bundle()
                )
            } catch (e: Exception) {
                // Malformed JSON and exceptions thrown during verification are reported with the
                // same code as a mismatch.
                Log.e(TAG, "❌ Failed to parse credential", e)
                MoonIDAuthResult.Error(
                    "Invalid credential format",
                    "INVALID_CREDENTIAL"
                )
            }
        } else {
            MoonIDAuthResult.Cancelled
        }
        
        // Invoke callback
        authCallback?.invoke(result)
        // After clearing, a second handleResult with the same Intent invokes no callback and, with
        // no pending request, returns INVALID_CREDENTIAL.
        authCallback = null
        pendingRequest = null
        
        // The result is also returned, so code in onActivityResult can act on it directly.
        return result
    }
    
    /**
     * Open MoonID in Play Store
     */
    fun openPlayStore(context: Context) {
        // The market: URI opens the store app; if no handler exists, startActivity throws and the
        // https store page is tried instead.
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=$MOONID_PACKAGE")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Fallback to browser
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://play.google.com/store/apps/details?id=$MOONID_PACKAGE")
            }
            context.startActivity(intent)
        }
    }
    
    /**
     * Generate new nonce for replay protection
     */
    fun generateNonce(): String = CryptoHelper.generateNonce()
    
    /**
     * Build deep link URL
     */
    private fun buildDeepLink(request: MoonIDAuthRequest): String {
        // Values are percent-encoded by Uri.Builder; scopes ["profile", "email"] become
        // scope=profile%20email.
        return Uri.Builder()
            .scheme(MOONID_SCHEME)
            .authority(MOONID_AUTHORITY)
            .appendQueryParameter("app_id", request.appId)
            .appendQueryParameter("action", request.action)
            .appendQueryParameter("nonce", request.nonce)
            .appendQueryParameter("state", request.state)
            .appendQueryParameter("redirect_uri", request.redirectUri)
            .appendQueryParameter("scope", request.scopes.joinToString(" "))
            .appendQueryParameter("response_type", request.responseType)
            .appendQueryParameter("sdk_version", "1.0.0")
            .build()
            .toString()
    }
}
