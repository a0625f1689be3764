package com.norbetix.moonid.sdk.models

import com.google.gson.Gson
import java.security.SecureRandom
import java.util.Base64

/**
 * MoonIDCredential
 * 
 * Represents a MoonID credential issued after successful authentication.
 */
data class MoonIDCredential(
    val moonID: String,
    val name: String,
    val publicKey: String,
    val did: String,
    val challenge: String,
    val nonce: String,
    val signature: String,
    val timestamp: Long,
    val expiresIn: Long
) {
    /**
     * Convert to JSON string
     */
    fun toJson(): String = Gson().toJson(this)
    
    /**
     * Generate authorization code for OAuth2 flow
     */
    fun generateAuthorizationCode(): String {
        // Time and a random int make repeated calls yield different codes.
        val data = "$moonID:${System.currentTimeMillis()}:${SecureRandom().nextInt()}"
        return Base64.getEncoder().encodeToString(data.toByteArray())
    }
    
    /**
     * Check if credential is still valid
     */
    fun isValid(): Boolean {
        val now = System.currentTimeMillis()
        // timestamp is milliseconds, expiresIn seconds: expiresIn 3600 means valid while under
        // 3,600,000 ms have passed.
        return (now - timestamp) < (expiresIn * 1000)
    }

    companion object {
        /**
         * The text a credential's signature covers, for the app that signs and the SDK that
         * verifies: "moonID:challenge", then ":nonce" when there is one.
         */
        fun signedData(moonID: String, challenge: String, nonce: String): String =
            "$moonID:$challenge${if (nonce.isNotEmpty()) ":$nonce" else ""}"
    }
}
