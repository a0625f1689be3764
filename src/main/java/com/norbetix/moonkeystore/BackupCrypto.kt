package com.norbetix.moonkeystore

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Minimal crypto utilities for backup encryption/decryption.
 * 
 * - PBKDF2-HmacSHA512 with 210,000 iterations
 * - AES-256-GCM with 12-byte IV and 128-bit tag
 * - SHA-512 checksums
 */
object BackupCrypto {
    
    // Cryptographic constants
    const val PIN_LENGTH = 20  // 20 digits exactly
    const val PBKDF2_ITERATIONS = 210_000
    const val AES_KEY_BITS = 256
    const val IV_LENGTH = 12  // GCM standard IV length
    const val GCM_TAG_BITS = 128
    const val SALT_LENGTH = 32  // 256-bit salt
    
    private const val KDF_ALG = "PBKDF2WithHmacSHA512"
    private const val AES_TRANSFORMATION = "AES/GCM/NoPadding"
    private const val HMAC_ALG = "HmacSHA512"
    
    private val secureRandom = SecureRandom()
    
    /**
     * Generates a cryptographically secure 20-digit PIN for backup encryption.
     * Uses SecureRandom for proper entropy.
     */
    fun generateSecurePIN(): String {
        var attempts = 0
        val maxAttempts = 32
        
        // After 32 rejected draws the loop ends, and the PIN returned below is not passed through
        // isValidPIN.
        while (attempts < maxAttempts) {
            val pin = (1..PIN_LENGTH).joinToString("") { 
                secureRandom.nextInt(10).toString() 
            }
            
            // Reject trivial patterns
            if (isValidPIN(pin)) {
                return pin
            }
            attempts++
        }
        
        // Fallback: return a pin even if not perfect
        return (1..PIN_LENGTH).joinToString("") { 
            secureRandom.nextInt(10).toString() 
        }
    }
    
    /**
     * Validates PIN format only (does not check for weak patterns)
     * Use this for DECRYPTION where we need to accept existing user PINs
     */
    fun isValidPINFormat(pin: String): Boolean {
        // isDigit also accepts non-ASCII Unicode digits, so this check alone does not limit the
        // PIN to 0-9.
        return pin.length == PIN_LENGTH && pin.all { it.isDigit() }
    }
    
    /**
     * Validates PIN format and checks for weak patterns
     * Use this for ENCRYPTION when creating new PINs
     */
    fun isValidPIN(pin: String): Boolean {
        if (!isValidPINFormat(pin)) return false
        
        // Check for trivial patterns
        return !isTrivialPIN(pin)
    }
    
    private fun isTrivialPIN(pin: String): Boolean {
        // Guards the pin[0] read below. isValidPIN never gets here with an empty string because
        // the format check requires 20 chars.
        if (pin.isEmpty()) return true
        
        // All repeated characters (0000000000, 1111111111, etc.)
        if (pin.all { it == pin[0] }) return true
        
        // Sequential ascending (01234567890123456789)
        val seq = "012345678901234567890"
        // seq is 21 chars, so a 20-digit PIN matches only at offset 0 or 1: "01234567890123456789"
        // or "12345678901234567890".
        if (seq.contains(pin)) return true
        
        // Sequential descending (98765432109876543210)
        val reverseSeq = "098765432109876543210"
        if (reverseSeq.contains(pin)) return true
        
        // Pattern repetition (only for long PINs)
        if (pin.length >= 4) {
            // For a 20-digit PIN this is 20 / 4 = 5, so any 5-digit block repeated four times,
            // such as "12345" four times over, counts as trivial.
            val quarterLen = pin.length / 4
            val pattern = pin.take(quarterLen)
            if (pattern.isNotEmpty() && 
                pin == pattern.repeat(pin.length / pattern.length).take(pin.length)) return true
        }
        
        return false
    }    
    /**
     * Derives a 256-bit AES key from a 20-digit PIN using PBKDF2.
     */
    @Throws(Exception::class)
    fun deriveKeyFromPIN(pin: String, salt: ByteArray): ByteArray {
        require(isValidPINFormat(pin)) { "PIN must be exactly $PIN_LENGTH digits" }
        // The minimum is 16 bytes; generateSalt gives 32.
        require(salt.size >= 16) { "Salt must be at least 16 bytes" }
        
        val passwordChars = pin.toCharArray()
        return pbkdf2(
            password = passwordChars,
            salt = salt,
            iterations = PBKDF2_ITERATIONS,
            keyBits = AES_KEY_BITS
        )
    }
    
    /**
     * Encrypts data using AES-256-GCM with a PIN-derived key.
     * @return Pair of (encryptedData, iv)
     */
    @Throws(Exception::class)
    fun encryptWithPIN(
        data: ByteArray,
        pin: String,
        salt: ByteArray
    ): Pair<ByteArray, ByteArray> {
        require(isValidPINFormat(pin)) { "Invalid PIN format" }
        require(salt.size >= 16) { "Salt must be at least 16 bytes" }
        
        val key = deriveKeyFromPIN(pin, salt)
        // The finally block zeroes the derived key even when encryption throws.
        return try {
            encrypt(data, key)
        } finally {
            // Zero key material after use
            zero(key)
        }
    }
    
    /**
     * Decrypts data using AES-256-GCM with a PIN-derived key.
     * @return Decrypted data
     * @throws SecurityException if PIN is wrong or data is corrupted
     */
    @Throws(Exception::class)
    fun decryptWithPIN(
        encryptedData: ByteArray,
        pin: String,
        salt: ByteArray,
        iv: ByteArray
    ): ByteArray {
        require(isValidPINFormat(pin)) { "Invalid PIN format" }
        require(salt.size >= 16) { "Salt must be at least 16 bytes" }
        require(iv.size == IV_LENGTH) { "IV must be $IV_LENGTH bytes" }

        val key = deriveKeyFromPIN(pin, salt)
        // The finally block zeroes the key on both success and a failed tag check.
        return try {
            decrypt(encryptedData, key, iv)
        } finally {
            // Zero key material after use
            zero(key)
        }
    }
    
    /**
     * Generates a cryptographically secure random salt.
     */
    fun generateSalt(): ByteArray {
        return ByteArray(SALT_LENGTH).also { 
            secureRandom.nextBytes(it) 
        }
    }
    
    /**
     * Encrypts data using AES-256-GCM.
     * @return Pair of (encryptedData, iv)
     */
    @Throws(Exception::class)
    fun encrypt(plaintext: ByteArray, key: ByteArray): Pair<ByteArray, ByteArray> {
        require(key.size == AES_KEY_BITS / 8) { "Key must be 256-bit" }
        
        // Each call draws a fresh random IV, since GCM must never reuse an IV with the same key.
        // The output is the plaintext length plus 16 tag bytes.
        val iv = ByteArray(IV_LENGTH).also { secureRandom.nextBytes(it) }
        val cipher = Cipher.getInstance(AES_TRANSFORMATION)
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(key, "AES"),
            GCMParameterSpec(GCM_TAG_BITS, iv)
        )
        
        val encrypted = cipher.doFinal(plaintext)
        return Pair(encrypted, iv)
    }
    
    /**
     * Decrypts data using AES-256-GCM.
     * @return Decrypted plaintext
     */
    @Throws(Exception::class)
    fun decrypt(ciphertext: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        require(key.size == AES_KEY_BITS / 8)
        require(iv.size == IV_LENGTH)
        
        val cipher = Cipher.getInstance(AES_TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(key, "AES"),
            GCMParameterSpec(GCM_TAG_BITS, iv)
        )
        
        // Only a failed GCM tag check becomes SecurityException, so a wrong PIN and altered
        // ciphertext or IV look the same here. Other exceptions propagate as they are.
        return try {
            cipher.doFinal(ciphertext)
        } catch (e: AEADBadTagException) {
            throw SecurityException("Wrong PIN or corrupted backup")
        }
    }
    
    /**
     * Computes HMAC-SHA512 for integrity verification.
     */
    @Throws(Exception::class)
    fun hmac(data: ByteArray, key: ByteArray): String {
        val mac = Mac.getInstance(HMAC_ALG)
        mac.init(SecretKeySpec(key, HMAC_ALG))
        val signature = mac.doFinal(data)
        // The 64-byte signature encodes to 88 Base64 chars with no line breaks.
        return Base64.encodeToString(signature, Base64.NO_WRAP)
    }
    
    /**
     * Constant-time string comparison to prevent timing attacks.
     * Used when comparing Base64 HMAC tags.
     */
    fun constantTimeEquals(a: String, b: String): Boolean {
        val aBytes = a.toByteArray(Charsets.UTF_8)
        val bBytes = b.toByteArray(Charsets.UTF_8)
        
        if (aBytes.size != bBytes.size) return false
        
        var result = 0
        // Every byte is visited wherever the first mismatch is. Only a length difference returns
        // early.
        for (i in aBytes.indices) {
            result = result or (aBytes[i].toInt() xor bBytes[i].toInt())
        }
        return result == 0
    }
    
    /**
     * Constant-time comparison for raw byte arrays.
     */
    fun constantTimeEquals(a: ByteArray, b: ByteArray): Boolean {
        if (a.size != b.size) return false
        
        var result = 0
        for (i in a.indices) {
            result = result or (a[i].toInt() xor b[i].toInt())
        }
        return result == 0
    }
    
    /**
     * Generates identity checksum using SHA-512.
     */
    @Throws(Exception::class)
    fun identityChecksum(rows: List<List<String>>): String {
        // sortedBy is stable, so rows sharing a first column keep their input order. An empty row
        // throws IndexOutOfBoundsException.
        val canonical = rows
            .sortedBy { it[0] } // Sort by first column
            .joinToString(separator = "|") { it.joinToString(":") }
        
        val digest = MessageDigest.getInstance("SHA-512")
        val hashBytes = digest.digest(canonical.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(hashBytes, Base64.NO_WRAP)
    }
    
    /**
     * Compress data using raw DEFLATE (no zlib header).
     */
    fun compress(data: ByteArray): ByteArray {
        // On any exception the input comes back unchanged, so the result is not always DEFLATE
        // data.
        return try {
            ByteArrayOutputStream().use { baos ->
                // A stream given its own Deflater leaves it open, so close ends it here.
                object : DeflaterOutputStream(baos, Deflater(Deflater.DEFAULT_COMPRESSION, true)) {
                    override fun close() = try { super.close() } finally { def.end() }
                }.use { dos ->
                    dos.write(data)
                    // finish writes the remaining deflated bytes into baos before toByteArray
                    // reads it.
                    dos.finish()
                }
                baos.toByteArray()
            }
        } catch (e: Exception) {
            // Fallback to uncompressed if compression fails
            data
        }
    }
    
    /**
     * Decompress raw DEFLATE data.
     */
    @Throws(Exception::class)
    fun decompress(compressedData: ByteArray): ByteArray {
        require(compressedData.isNotEmpty())
        // The input limit is 5 MiB (5,242,880 bytes). Empty or larger input fails with
        // IllegalArgumentException.
        require(compressedData.size <= 5 * 1024 * 1024) // 5MB max compressed
        val maxDecompressedSize = 10 * 1024 * 1024 // 10MB max
        
        // Inflater(true) reads raw DEFLATE with no zlib header, matching the Deflater in compress.
        return ByteArrayOutputStream().use { baos ->
            ByteArrayInputStream(compressedData).use { bais ->
                // As in compress, close also ends the Inflater the stream was given.
                object : InflaterInputStream(bais, Inflater(true)) {
                    override fun close() = try { super.close() } finally { inf.end() }
                }.use { input ->
                    val buffer = ByteArray(8192)
                    var totalSize = 0
                    var length: Int
                    // The running total is checked before writing, so the output never exceeds 10
                    // MiB (10,485,760 bytes). A larger stream fails with SecurityException.
                    while (input.read(buffer).also { length = it } != -1) {
                        totalSize += length
                        if (totalSize > maxDecompressedSize) {
                            throw SecurityException("Decompressed data too large")
                        }
                        baos.write(buffer, 0, length)
                    }
                }
            }
            baos.toByteArray()
        }
    }
    
    /**
     * Verify backup integrity.
     */
    fun verifyBackupIntegrity(
        data: ByteArray,
        expectedChecksum: String,
        hmacKey: ByteArray? = null
    ): Boolean {
        return try {
            // Keyed mode expects Base64 HMAC-SHA512 (88 chars) and unkeyed mode expects Base64
            // SHA-256 (44 chars), so a checksum made in one mode fails in the other. Any exception
            // yields false.
            if (hmacKey != null) {
                val actualHmac = hmac(data, hmacKey)
                constantTimeEquals(actualHmac, expectedChecksum)
            } else {
                // Without a key, compare a SHA-256 digest
                val digest = MessageDigest.getInstance("SHA-256")
                val actualChecksum = Base64.encodeToString(digest.digest(data), Base64.NO_WRAP)
                constantTimeEquals(actualChecksum, expectedChecksum)
            }
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Rate limiting for decryption attempts.
     * 
     * @param attemptCount Number of decryption attempts already made
     * @param lastAttemptTime Timestamp of the most recent attempt (milliseconds)
     * @param maxAttempts Maximum allowed attempts before lockout (default: 5)
     * @param timeWindowMillis Time window for lockout in milliseconds (default: 5 minutes)
     * @return true if decryption attempts are allowed, false if rate limited
     */
    fun checkRateLimit(
        attemptCount: Int,
        lastAttemptTime: Long,
        maxAttempts: Int = 5,
        timeWindowMillis: Long = 5 * 60 * 1000L
    ): Boolean {
        val now = System.currentTimeMillis()
        
        // Reset if time window has passed
        if (now - lastAttemptTime > timeWindowMillis) {
            return true
        }
        
        // Check if max attempts reached
        return attemptCount < maxAttempts
    }
    
    // Private PBKDF2 implementation
    @Throws(Exception::class)
    private fun pbkdf2(
        password: CharArray,
        salt: ByteArray,
        iterations: Int,
        keyBits: Int
    ): ByteArray {
        val factory = SecretKeyFactory.getInstance(KDF_ALG)
        val spec = PBEKeySpec(password, salt, iterations, keyBits)
        try {
            return factory.generateSecret(spec).encoded
        } finally {
            // clearPassword runs even if generateSecret throws. For 256 bits the encoded key is 32
            // bytes.
            spec.clearPassword()
        }
    }
    
    private fun zero(buf: ByteArray) {
        for (i in buf.indices) buf[i] = 0
    }
}
