package com.norbetix.ecosystem

import android.content.Context
import android.content.Intent
import android.net.Uri

class MoonAuthSDK private constructor(private val context: Context) {
    
    companion object {
        private var instance: MoonAuthSDK? = null
        
        @JvmStatic
        fun initialize(context: Context): MoonAuthSDK {
            // The first null check skips the lock once an instance exists. The second check,
            // inside synchronized, makes concurrent first calls build only one instance. Later
            // calls ignore their context argument.
            return instance ?: synchronized(this) {
                // The application context is stored rather than the one passed in, so the
                // singleton does not hold on to an Activity.
                instance ?: MoonAuthSDK(context.applicationContext).also {
                    instance = it
                }
            }
        }
        
        @JvmStatic
        fun getInstance(): MoonAuthSDK {
            return instance ?: throw IllegalStateException(
                "MoonAuthSDK not initialized. Call MoonAuthSDK.initialize(context) first."
            )
        }
    }
    
    fun isMoonIDInstalled(): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("moonid://auth"))
                .setPackage("com.norbetix.ecosystem")
            
            // resolveActivity returns null when no activity in that package handles the URI. Any
            // exception is also reported as not installed.
            context.packageManager.resolveActivity(intent, 0) != null
        } catch (e: Exception) {
            false
        }
    }
    
    fun createLoginIntent(
        appId: String,
        callbackUrl: String? = null,
        challenge: String? = null
    ): Intent {
        val uriBuilder = Uri.parse("moonid://auth").buildUpon()
            .appendQueryParameter("app_id", appId)
        
        callbackUrl?.let { uriBuilder.appendQueryParameter("redirect_uri", it) }
        // When no challenge is given, a generated one is appended. The returned intent's data
        // holds it as the "challenge" parameter, so the caller can keep it to verify the result.
        challenge?.let { uriBuilder.appendQueryParameter("challenge", it) } 
            ?: uriBuilder.appendQueryParameter("challenge", CryptoHelper.generateChallenge())
        
        return Intent(Intent.ACTION_VIEW).apply {
            data = uriBuilder.build()
            setPackage("com.norbetix.ecosystem")
        }
    }
    
    fun parseLoginResult(data: Intent?): LoginResult {
    // Success depends only on whether the "moon_id" extra is present, and a null intent counts as
    // failure. Other extras that are missing become empty strings.
    return if (data?.hasExtra("moon_id") == true) {
            LoginResult(
                success = true,
                moonID = data.getStringExtra("moon_id").orEmpty(),
                publicKey = data.getStringExtra("public_key").orEmpty(),
                name = data.getStringExtra("name").orEmpty(),
                did = data.getStringExtra("did").orEmpty(),
                signature = data.getStringExtra("signature").orEmpty(),
                challenge = data.getStringExtra("challenge").orEmpty()
            )
        } else {
            LoginResult(
                success = false,
                error = "No data received from MoonID"
            )
        }
    }
    
    fun verifyLoginSignature(
        moonID: String,
        publicKey: String,
        signature: String,
        challenge: String
    ): Boolean {
        // The signed payload is "moonID:challenge"
        val challengeData = "${moonID}:${challenge}"
        // The result carries a challenge extra, but nothing here compares it with the one put in
        // the login intent. The caller chooses which challenge to pass.
        return CryptoHelper.verifySignature(challengeData, signature, publicKey)
    }
    
    fun getVersion(): String = "1.0.0"
    
    fun isDeviceSupported(): Boolean {
        return true
    }
    
    fun getInstallUrl(): String {
        return "https://play.google.com/store/apps/details?id=com.norbetix.ecosystem"
    }
}
