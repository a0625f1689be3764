/*
 * Provides the app's software cryptography: RSA-4096 key pairs passed around as Base64 X.509 and
 * PKCS#8 strings, SHA256withRSA signing and verification, and AES-256-GCM encryption keyed by
 * PBKDF2-HMAC-SHA512. Two colon-separated text formats build on the AES layer. In "v1" envelopes,
 * a random data key encrypts a private key and a password-derived key encrypts that data key. In
 * "s1" payloads, the key is derived from a random seed kept in SharedPreferences. Every random
 * draw goes through one lazily created SecureRandom, and the envelope and payload methods zero
 * their derived and data keys in finally blocks.
 */
package com.norbetix.moonkeystore

import android.content.Context
import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object CryptoHelper {

    private const val TAG = "MoonKeyStore"
    private const val RSA_KEY_SIZE = 4096
    private const val AES_KEY_SIZE = 256
    private const val IV_LENGTH = 12          // AES-GCM recommended IV length (96 bits)
    /**
     * Tag length is in bits, so every GCM ciphertext is 16 bytes longer than its plaintext.
     */
    private const val GCM_TAG_LENGTH = 128
    private const val SALT_LENGTH = 32
    /**
     * This value is also embedded in the string returned by getSecurityLevel.
     */
    private const val PBKDF2_ITERATIONS = 210_000
    private const val AES_TRANSFORMATION = "AES/GCM/NoPadding"
    private const val SIGN_ALG = "SHA256withRSA"

    /**
     * Salts, IVs, data keys, seeds, challenges and RSA generation all share this single instance.
     */
    private val secureRandom: SecureRandom by lazy { SecureRandom() }

    /* ============================================================
     * RSA keypair
     * ============================================================ */

    fun generateStrongKeyPair(): Pair<String, String> {
        // The first element is the public key as Base64 X.509 and the second is the private key as
        // Base64 PKCS#8. NO_WRAP keeps each on one line so the strings can sit inside the
        // colon-joined formats.
        val kpg = KeyPairGenerator.getInstance("RSA")
        kpg.initialize(RSA_KEY_SIZE, secureRandom)
        val kp = kpg.generateKeyPair()
        val pub = Base64.encodeToString(kp.public.encoded, Base64.NO_WRAP)
        val priv = Base64.encodeToString(kp.private.encoded, Base64.NO_WRAP)
        logSecurityEvent("KEYPAIR_GENERATED", mapOf("bits" to RSA_KEY_SIZE))
        return pub to priv
    }

    /** Same strong path as [generateStrongKeyPair]. */
    fun generateKeyPairFallback(): Pair<String, String> = generateStrongKeyPair()

    fun parsePublicKey(publicKeyBase64: String): PublicKey {
        // A malformed Base64 string throws IllegalArgumentException here; bytes that are not an
        // X.509 RSA key make generatePublic throw InvalidKeySpecException.
        val bytes = Base64.decode(publicKeyBase64, Base64.NO_WRAP)
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(bytes))
    }

    fun parsePrivateKey(privateKeyBase64: String): PrivateKey {
        val bytes = Base64.decode(privateKeyBase64, Base64.NO_WRAP)
        return KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(bytes))
    }

    /* ============================================================
     * RSA sign / verify
     * ============================================================ */

    fun signData(data: String, privateKeyBase64: String): String = try {
        // Any failure, including an unparsable private key, is logged and rethrown as
        // SecurityException, which carries only the original message text.
        val sig = Signature.getInstance(SIGN_ALG).apply {
            initSign(parsePrivateKey(privateKeyBase64), secureRandom)
            update(data.toByteArray(Charsets.UTF_8))
        }
        Base64.encodeToString(sig.sign(), Base64.NO_WRAP)
    } catch (e: Exception) {
        Log.e(TAG, "Signing failed", e)
        throw SecurityException("Signing failed: ${e.message}")
    }

    /**
     * Returns false for every exception, so a bad key or bad Base64 looks the same to callers as a
     * signature that does not match.
     */
    fun verifySignature(data: String, signatureBase64: String, publicKeyBase64: String): Boolean = try {
        val sig = Signature.getInstance(SIGN_ALG).apply {
            initVerify(parsePublicKey(publicKeyBase64))
            update(data.toByteArray(Charsets.UTF_8))
        }
        sig.verify(Base64.decode(signatureBase64, Base64.NO_WRAP))
    } catch (e: Exception) {
        Log.e(TAG, "Verify failed", e); false
    }

    fun verifySignatureStrong(data: String, signatureBase64: String, publicKeyBase64: String): Boolean =
        verifySignature(data, signatureBase64, publicKeyBase64) // same path

    /* ============================================================
     * Private key wrap/unwrap (store encrypted PKCS8)
     * ============================================================ */

    fun wrapPrivateKeyForLocalStorage(privateKeyBase64: String, localSecret: String): String {
        // The output is v1:salt:ivDek:encDek:ivPriv:encPriv. A 32-byte salt becomes 44 Base64
        // chars, a 12-byte IV becomes 16, and the 48-byte encDek (32 + 16 tag) becomes 64. Colons
        // never occur in Base64, so split(":") recovers the fields.
        val salt = generateSecureSalt(SALT_LENGTH)
        val kek = deriveKeyFromPassword(localSecret, salt) // 256-bit
        val dek = generateRandomBytes(32) // 256-bit
        try {
            // The Base64 text of the key is encrypted as UTF-8 bytes, so unwrap returns that same
            // text rather than DER bytes.
            val (encPriv, ivPriv) = encryptDataWithParams(privateKeyBase64.toByteArray(Charsets.UTF_8), dek)
            val (encDek, ivDek) = encryptDataWithParams(dek, kek)
            return listOf(
                "v1",
                b64(salt),
                b64(ivDek),
                b64(encDek),
                b64(ivPriv),
                b64(encPriv)
            ).joinToString(":")
        } finally {
            // The joined string is built before this runs, so the keys are wiped only after both
            // encryptions have been used.
            zero(kek); zero(dek)
        }
    }

    fun unwrapPrivateKeyFromLocalStorage(wrapped: String, localSecret: String): String {
        val parts = wrapped.split(":")
        // A wrong field count or version tag throws IllegalArgumentException before the costly
        // PBKDF2 step.
        require(parts.size == 6 && parts[0] == "v1") { "Invalid wrapped key format" }
        val salt = b64d(parts[1]); val ivDek = b64d(parts[2]); val encDek = b64d(parts[3])
        val ivPriv = b64d(parts[4]); val encPriv = b64d(parts[5])
        val kek = deriveKeyFromPassword(localSecret, salt)
        try {
            // With a wrong localSecret, the data-key decryption fails its GCM tag check here and
            // throws SecurityException. The nested finally blocks still wipe whatever keys exist.
            val dek = decryptDataWithParams(encDek, kek, ivDek)
            try {
                val privBytes = decryptDataWithParams(encPriv, dek, ivPriv)
                return String(privBytes, Charsets.UTF_8)
            } finally { zero(dek) }
        } finally { zero(kek) }
    }

    /* ============================================================
     * Password / Key Derivation (PBKDF2-HMAC-SHA512)
     * ============================================================ */

    /** Returns a 256-bit key derived from the password and salt. */
    fun deriveKeyFromPassword(password: String, salt: ByteArray): ByteArray {
        // Output is 256 bits, or 32 bytes, which matches the key-size check in
        // encryptDataWithParams.
        require(salt.size >= 16) { "Salt must be at least 16 bytes" }
        require(password.isNotEmpty()) { "Password/secret empty" }
        return pbkdf2(password.toCharArray(), salt, PBKDF2_ITERATIONS, AES_KEY_SIZE)
    }

    private fun pbkdf2(password: CharArray, salt: ByteArray, iterations: Int, keyBits: Int): ByteArray {
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512")
        val spec = PBEKeySpec(password, salt, iterations, keyBits)
        try {
            return factory.generateSecret(spec).encoded
        } finally {
            // This clears the spec's own copy of the password even when generateSecret throws.
            spec.clearPassword()
        }
    }

    /* ============================================================
     * Secure random + AES-GCM
     * ============================================================ */

    fun generateSecureSalt(length: Int = SALT_LENGTH): ByteArray {
        // The minimum of 16 matches the salt check in deriveKeyFromPassword.
        require(length >= 16)
        return ByteArray(length).also { secureRandom.nextBytes(it) }
    }

    fun generateRandomBytes(size: Int): ByteArray {
        require(size > 0)
        return ByteArray(size).also { secureRandom.nextBytes(it) }
    }

    fun encryptDataWithParams(data: ByteArray, key: ByteArray, iv: ByteArray? = null): Pair<ByteArray, ByteArray> {
        require(key.size == 32) { "Key must be 256-bit" }
        val cipher = Cipher.getInstance(AES_TRANSFORMATION)
        // When iv is null, a fresh 12-byte IV is drawn. The IV is returned beside the ciphertext
        // because decryption needs it.
        val actualIv = iv ?: ByteArray(IV_LENGTH).also { secureRandom.nextBytes(it) }
        require(actualIv.size == IV_LENGTH)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(GCM_TAG_LENGTH, actualIv))
        // doFinal appends the tag: a 32-byte data key encrypts to 48 bytes.
        return cipher.doFinal(data) to actualIv
    }

    fun decryptDataWithParams(encryptedData: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        require(key.size == 32)
        require(iv.size == IV_LENGTH)
        val cipher = Cipher.getInstance(AES_TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(GCM_TAG_LENGTH, iv))
        return try {
            // Only a tag mismatch becomes SecurityException; other cipher errors propagate
            // unchanged.
            cipher.doFinal(encryptedData)
        } catch (e: AEADBadTagException) {
            throw SecurityException("Authentication failed. Wrong key or corrupted data.")
        }
    }

    fun encryptData(data: String, context: Context): String {
        // Each call draws a new salt and so runs the full 210,000-iteration derivation. The output
        // is s1:salt:iv:ciphertext.
        val salt = generateSecureSalt()
        val key = deriveKeyFromPassword(deviceLocalSecret(context), salt)
        try {
            val (enc, iv) = encryptDataWithParams(data.toByteArray(Charsets.UTF_8), key)
            return listOf("s1", b64(salt), b64(iv), b64(enc)).joinToString(":")
        } finally {
            zero(key)
        }
    }

    fun decryptData(encryptedData: String, context: Context): String {
        val parts = encryptedData.split(":")
        require(parts.size == 4 && parts[0] == "s1") { "Invalid encrypted payload" }
        // parts[1] is the salt, parts[2] the IV and parts[3] the ciphertext. Decryption works only
        // while the same stored seed is present; otherwise the tag check throws SecurityException.
        val key = deriveKeyFromPassword(deviceLocalSecret(context), b64d(parts[1]))
        try {
            val plain = decryptDataWithParams(b64d(parts[3]), key, b64d(parts[2]))
            return String(plain, Charsets.UTF_8)
        } finally {
            zero(key)
        }
    }

    // Aliases
    fun encryptDataSecure(data: String, context: Context): String = encryptData(data, context)
    fun decryptDataSecure(encryptedData: String, context: Context): String = decryptData(encryptedData, context)

    private fun deviceLocalSecret(context: Context): String {
        // The first call creates a 32-byte random seed, stored as 44 Base64 chars; later calls
        // return the stored value. apply writes to disk asynchronously, but the in-memory
        // preferences see the seed at once.
        val prefs = context.getSharedPreferences("moon_ks", Context.MODE_PRIVATE)
        var seed = prefs.getString("local_seed", null)
        if (seed == null) {
            seed = b64(generateRandomBytes(32))
            prefs.edit().putString("local_seed", seed).apply()
        }
        return seed
    }

    /* ============================================================
     * Challenge / Hash / HMAC
     * ============================================================ */

    fun generateSecureChallenge(): String {
        val rnd = ByteArray(16).also { secureRandom.nextBytes(it) }
        // The challenge joins the current epoch milliseconds with 16 random bytes, which take 24
        // Base64 chars that may include '+', '/' or '='.
        return "MOONID_${System.currentTimeMillis()}_${b64(rnd)}"
    }

    fun generateChallenge(): String = generateSecureChallenge()

    fun hashString(input: String): String {
        // A SHA-256 digest is 32 bytes and encodes to 44 Base64 chars.
        val digest = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
        return b64(digest)
    }

    fun hashWithSalt(data: String, salt: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        // data and salt are concatenated before hashing, so the result equals hashString(data +
        // salt).
        md.update((data + salt).toByteArray(Charsets.UTF_8))
        return b64(md.digest())
    }

    fun calculateHMAC(data: ByteArray, key: ByteArray, algorithm: String = "HmacSHA512"): String {
        val mac = Mac.getInstance(algorithm)
        // The same algorithm name labels both the Mac and its key. The default HmacSHA512 gives 64
        // bytes, which encode to 88 chars.
        mac.init(SecretKeySpec(key, algorithm))
        return b64(mac.doFinal(data))
    }

    /* ============================================================
     * Utilities
     * ============================================================ */

    fun constantTimeEquals(a: String, b: String): Boolean {
        val aa = a.toByteArray(Charsets.UTF_8)
        val bb = b.toByteArray(Charsets.UTF_8)
        // Compares UTF-8 encodings and zeroes the temporary arrays afterwards, even if the
        // comparison throws.
        return try { constantTimeEquals(aa, bb) } finally { zero(aa); zero(bb) }
    }

    fun constantTimeEquals(a: ByteArray, b: ByteArray): Boolean {
        // Only a length mismatch returns early. For equal lengths, every byte is visited and the
        // XOR differences are ORed together; for example, 0x41 vs 0x43 leaves r = 2, so the result
        // is false.
        if (a.size != b.size) return false
        var r = 0; for (i in a.indices) r = r or (a[i].toInt() xor b[i].toInt())
        return r == 0
    }

    fun isHardwareBackedKeystoreAvailable(): Boolean = false
    /**
     * This evaluates to SOFTWARE_RSA4096_AES256GCM_PBKDF2_210000. The next function returns
     * SOFTWARE for every purpose.
     */
    fun getSecurityLevel(): String = "SOFTWARE_RSA${RSA_KEY_SIZE}_AES256GCM_PBKDF2_$PBKDF2_ITERATIONS"
    fun getEncryptionMethodForPurpose(purpose: String): String = "SOFTWARE"

    fun checkRateLimit(
        attemptCount: Int,
        lastAttemptTime: Long,
        maxAttempts: Int = 5,
        timeWindowMillis: Long = 300_000
    ): Boolean {
        // true means another attempt is allowed. If the last attempt was 360,000 ms ago, that
        // exceeds the 300,000 window and the result is true whatever the count. Inside the window,
        // a count of 4 returns true and a count of 5 returns false.
        val now = System.currentTimeMillis()
        if (now - lastAttemptTime > timeWindowMillis) return true
        return attemptCount < maxAttempts
    }

    fun logSecurityEvent(event: String, data: Map<String, Any> = emptyMap()) {
        // Values are masked to *** when the key name contains key, phrase, password or pin in any
        // case, so publicKey is masked too. Other strings over 40 chars keep their first 8 chars
        // plus "...".
        val safe = data.mapValues { (k, v) ->
            val sensitive = k.contains("key", true) || k.contains("phrase", true) ||
                    k.contains("password", true) || k.contains("pin", true)
            if (sensitive) "***" else (if (v is String && v.length > 40) v.take(8) + "..." else v)
        }
        Log.i(TAG, "SecurityEvent $event $safe")
    }

    /**
     * Only logs an event and returns true; no key material is changed.
     */
    fun rotateMasterKey(): Boolean { logSecurityEvent("ROTATE_MASTER_NOOP"); return true }

    /* ============================================================
     * helpers
     * ============================================================ */

    private fun b64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
    /**
     * Throws IllegalArgumentException on malformed Base64, which reaches callers of unwrap and
     * decryptData.
     */
    private fun b64d(s: String): ByteArray = Base64.decode(s, Base64.NO_WRAP)
    /**
     * Overwrites the array in place, so callers must not use the buffer afterwards.
     */
    private fun zero(buf: ByteArray) { for (i in buf.indices) buf[i] = 0 }

    fun calculateChecksum(entropy: ByteArray): String {
        // Returns the top 4 bits of the first SHA-256 byte as 0/1 characters. For example, a first
        // byte of 0xA7 gives 10100111, of which 1010 is kept.
        val hash = MessageDigest.getInstance("SHA-256").digest(entropy)
        // Top 4 bits of the first hash byte
        return hash[0].toBits().take(4)
    }

    /**
     * Reads bits 7 down to 0 after sign extension, so the byte -1 yields 11111111 and the result
     * is always 8 chars.
     */
    fun Byte.toBits(): String =
        (7 downTo 0).joinToString("") { ((this.toInt() shr it) and 1).toString() }

    /**
     * The output has 8 characters per byte, most significant bit first.
     */
    fun ByteArray.toBitString(): String = this.joinToString("") { it.toBits() }


}
