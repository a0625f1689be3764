package com.norbetix.moonid.sdk.utils

import android.util.Base64
import java.security.SecureRandom

/**
 * Client-side crypto helpers of the SDK.
 */
object CryptoHelper {
    private val secureRandom = SecureRandom()

    /**
     * 32 random bytes as URL-safe Base64, so the nonce can go into a link unescaped.
     */
    fun generateNonce(): String {
        val bytes = ByteArray(32).also { secureRandom.nextBytes(it) }
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }
}
