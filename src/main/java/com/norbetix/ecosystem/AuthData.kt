/*
 * Bundles a timestamp, an expiry, a Cipher and an IV into one value, and overrides equals and
 * hashCode together so that both treat the IV array the same way.
 */
package com.norbetix.ecosystem

import javax.crypto.Cipher

data class AuthData(
    val timestamp: Long,
    val validUntil: Long,
    val cipher: Cipher,
    val iv: ByteArray
) {
    // The IV is compared by content, not by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AuthData

        if (timestamp != other.timestamp) return false
        if (validUntil != other.validUntil) return false
        // Cipher does not override equals, so this check matches only the same Cipher instance.
        if (cipher != other.cipher) return false
        if (!iv.contentEquals(other.iv)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + validUntil.hashCode()
        result = 31 * result + cipher.hashCode()
        // contentHashCode keeps the hash consistent with the content-based IV check in equals.
        result = 31 * result + iv.contentHashCode()
        return result
    }
}
