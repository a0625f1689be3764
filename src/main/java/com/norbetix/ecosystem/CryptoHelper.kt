/*
 * Forwards encryption, signing, hashing, random generation and backup operations to the
 * moonkeystore CryptoHelper (aliased MKS) and to BackupCrypto, and adds a small amount of local
 * logic on top. signIdentity is the main composed path: it looks up an identity and its private
 * key through IdentityManager, unwraps a "v1:" key with a secret read from shared preferences,
 * then signs the challenge with MKS. The two checksum methods flatten identities into sorted
 * string lists before handing them to BackupCrypto. The app-specific helpers tag plaintext with a
 * user prefix before encryption and strip it after decryption.
 */
package com.norbetix.ecosystem

import android.content.Context
import com.norbetix.moonkeystore.BackupCrypto
import com.norbetix.moonkeystore.Identity
import kotlinx.coroutines.runBlocking
import com.norbetix.moonkeystore.CryptoHelper as MKS

/**
 * CryptoHelper — Compatibility Delegate
 *
 * This class delegates all crypto operations to the MoonKeyStore CryptoHelper.
 * Backup operations (PBKDF2, checksum, compression, HMAC, GCM) are delegated to BackupCrypto.
 */
object CryptoHelper {
    private const val TAG = "CryptoHelper"

    /**
     * Default salt size in bytes for generateSecureSalt when the caller passes no length.
     */
    private const val SALT_LENGTH = 32
    private const val PIN_LENGTH = 20
    private const val PBKDF2_ITERATIONS = 210_000
    private const val AES_KEY_SIZE = 256

    fun encryptData(data: String, context: Context): String =
        MKS.encryptData(data, context)

    fun decryptData(encryptedData: String, context: Context): String =
        MKS.decryptData(encryptedData, context)

    fun encryptDataSecure(data: String, context: Context): String =
        MKS.encryptDataSecure(data, context)

    fun decryptDataSecure(encryptedData: String, context: Context): String =
        MKS.decryptDataSecure(encryptedData, context)

    fun generateStrongKeyPair(): Pair<String, String> =
        MKS.generateStrongKeyPair()

    fun generateKeyPairFallback(): Pair<String, String> =
        MKS.generateKeyPairFallback()

    fun rotateMasterKey(): Boolean =
        MKS.rotateMasterKey()

    fun signData(data: String, privateKey: String): String =
        MKS.signData(data, privateKey)

    fun verifySignature(data: String, signature: String, publicKey: String): Boolean =
        MKS.verifySignature(data, signature, publicKey)

    fun verifySignatureStrong(data: String, signature: String, publicKey: String): Boolean =
        MKS.verifySignatureStrong(data, signature, publicKey)

    /**
     * Blocks the calling thread through runBlocking until the identity and key lookups finish.
     * Lookup failures, missing or blank keys and signing errors are rethrown as SecurityException
     * carrying the underlying message.
     */
    fun signIdentity(moonID: String, challenge: String, context: Context): String {
        return runBlocking {
            val identityManager = IdentityManager.getInstance(context)

            val identityResult = identityManager.getIdentity(moonID)
            if (identityResult.isFailure) {
                throw SecurityException("Failed to get identity: ${identityResult.exceptionOrNull()?.message ?: "Unknown error"}")
            }

            // The identity value only confirms that the moonID exists before the private key is
            // requested.
            val identity = identityResult.getOrNull()
            if (identity == null) {
                throw SecurityException("Identity not found for moonID: $moonID")
            }

            val privateKeyResult = identityManager.getPrivateKey(moonID)
            if (privateKeyResult.isFailure) {
                throw SecurityException("Failed to get private key: ${privateKeyResult.exceptionOrNull()?.message ?: "Unknown error"}")
            }

            var privateKey = privateKeyResult.getOrNull()
            if (privateKey == null) {
                throw SecurityException("Private key not found for moonID: $moonID")
            }

            // Rejects empty and whitespace-only keys before the prefix check, so they never reach
            // unwrapping or signing.
            if (privateKey.isBlank()) {
                throw SecurityException("Private key is empty for moonID: $moonID")
            }

            // Keys stored with the "v1:" prefix are wrapped with the local secret
            if (privateKey.startsWith("v1:")) {
                // The secret is read from shared preferences on every call. Keys without the
                // prefix are passed to signing exactly as stored.
                val secret = getLocalSecret(context)
                privateKey = MKS.unwrapPrivateKeyFromLocalStorage(privateKey, secret)
            }

            // Only the signing step is wrapped here, and only the exception's message is kept, not
            // the exception as a cause.
            try {
                MKS.signData(challenge, privateKey)
            } catch (e: Exception) {
                throw SecurityException("Failed to sign challenge: ${e.message}")
            }
        }
    }

    /**
     * Returns the "local_seed" value from the private "moon_ks" preferences, or an empty string
     * when no value is stored.
     */
    private fun getLocalSecret(context: Context): String {
        val localPrefs = context.getSharedPreferences("moon_ks", Context.MODE_PRIVATE)
        return localPrefs.getString("local_seed", "") ?: ""
    }

    fun generateSecurePIN(): String = BackupCrypto.generateSecurePIN()

    fun isValidPIN(pin: String): Boolean = BackupCrypto.isValidPIN(pin)

    fun deriveKeyFromPIN(pin: String, salt: ByteArray): ByteArray =
        BackupCrypto.deriveKeyFromPIN(pin, salt)

    fun encryptWithPIN(
        data: ByteArray,
        pin: String,
        salt: ByteArray
    ): Pair<ByteArray, ByteArray> = BackupCrypto.encryptWithPIN(data, pin, salt)

    fun decryptWithPIN(
        encryptedData: ByteArray,
        pin: String,
        salt: ByteArray,
        iv: ByteArray
    ): ByteArray = BackupCrypto.decryptWithPIN(encryptedData, pin, salt, iv)

    /**
     * Sorting by moonID makes the checksum independent of the input order. Each identity becomes
     * seven strings in a fixed order, and createdAt contributes the value of its time property as
     * text.
     */
    fun generateBackupChecksum(identities: List<Identity>): String {
        // Convert Identity objects to string representations for BackupCrypto
        val items = identities.sortedBy { it.moonID }.map { identity ->
            listOf(
                identity.moonID,
                identity.publicKey,
                identity.did,
                identity.createdAt.time.toString(),
                identity.name,
                identity.isActive.toString(),
                identity.backupEnabled.toString()
            )
        }
        return BackupCrypto.identityChecksum(items)
    }

    /**
     * Uses the same field order as generateBackupChecksum but stringifies createdAt directly. The
     * two checksums agree only when every field prints identically in both, so createdAt here must
     * print as the same number the other method reads from createdAt.time.
     */
    fun generateBackupChecksumFromBackupData(backupData: CrossDeviceBackupData): String {
        // Convert CrossDeviceIdentityBackup objects to string representations for BackupCrypto
        val items = backupData.identities.sortedBy { it.moonID }.map { identity ->
            listOf(
                identity.moonID,
                identity.publicKey,
                identity.did,
                identity.createdAt.toString(),
                identity.name,
                identity.isActive.toString(),
                identity.backupEnabled.toString()
            )
        }
        return BackupCrypto.identityChecksum(items)
    }

    fun compressDataSecure(data: ByteArray): ByteArray = BackupCrypto.compress(data)

    fun decompressDataSecure(compressedData: ByteArray): ByteArray =
        BackupCrypto.decompress(compressedData)

    fun verifyBackupIntegrity(
        data: ByteArray,
        expectedChecksum: String,
        hmacKey: ByteArray? = null
    ): Boolean = BackupCrypto.verifyBackupIntegrity(data, expectedChecksum, hmacKey)

    /**
     * The IV is optional here and is passed to MKS unchanged, including when it is null.
     */
    fun encryptDataWithParams(
        data: ByteArray,
        key: ByteArray,
        iv: ByteArray? = null
    ): Pair<ByteArray, ByteArray> = MKS.encryptDataWithParams(data, key, iv)

    fun decryptDataWithParams(
        encryptedData: ByteArray,
        key: ByteArray,
        iv: ByteArray
    ): ByteArray = MKS.decryptDataWithParams(encryptedData, key, iv)

    fun calculateHMAC(
        data: ByteArray,
        key: ByteArray,
        algorithm: String = "HmacSHA512"
    ): String = MKS.calculateHMAC(data, key, algorithm)

    fun deriveKeyFromPassword(password: String, salt: ByteArray): ByteArray =
        MKS.deriveKeyFromPassword(password, salt)

    fun generateSecureSalt(length: Int = SALT_LENGTH): ByteArray =
        MKS.generateSecureSalt(length)

    fun generateSecureChallenge(): String = MKS.generateSecureChallenge()

    fun generateChallenge(): String = MKS.generateChallenge()

    fun hashWithSalt(data: String, salt: String): String = MKS.hashWithSalt(data, salt)

    fun hashString(input: String): String = MKS.hashString(input)

    fun generateRandomBytes(size: Int): ByteArray = MKS.generateRandomBytes(size)

    /**
     * Always reports false, whatever the device offers.
     */
    fun isHardwareBackedKeystoreAvailable(): Boolean {
        // Return false to indicate software-based encryption
        return false
    }

    fun getSecurityLevel(): String = MKS.getSecurityLevel()

    fun getEncryptionMethodForPurpose(purpose: String): String =
        MKS.getEncryptionMethodForPurpose(purpose)

    /**
     * By default this allows 5 attempts within a 300_000 ms window, which is five minutes.
     */
    fun checkRateLimit(
        attemptCount: Int,
        lastAttemptTime: Long,
        maxAttempts: Int = 5,
        timeWindowMillis: Long = 300_000L
    ): Boolean = MKS.checkRateLimit(attemptCount, lastAttemptTime, maxAttempts, timeWindowMillis)

    fun logSecurityEvent(event: String, data: Map<String, Any> = emptyMap()) =
        MKS.logSecurityEvent(event, data)

    fun calculateChecksum(entropy: ByteArray): String =
        MKS.calculateChecksum(entropy)

    /**
     * Writes the most significant bit first. Each shift moves one bit to position 0 and the mask
     * isolates it. For example, byte 5 gives "00000101", and byte -1 gives "11111111" because sign
     * extension leaves the shifted low bits set.
     */
    fun Byte.toBits(): String {
        val result = StringBuilder(8)
        for (shift in 7 downTo 0) {
            result.append(if ((this.toInt() shr shift) and 1 != 0) '1' else '0')
        }
        return result.toString()
    }

    /**
     * Concatenates the bits of each byte in array order. A 2-byte array yields 16 characters, and
     * an empty array yields "".
     */
    fun ByteArray.toBitString(): String {
        val sb = StringBuilder(size * 8)
        for (b in this) {
            sb.append(b.toBits())
        }
        return sb.toString()
    }

    /**
     * Encrypt with app-specific context isolation
     */
    fun encryptAppSpecificData(
        userId: String,
        data: String,
        context: Context
    ): String {
        // Prepends "APP_<userId>_" to the plaintext before encryption. For example, userId "u1"
        // with data "x" encrypts the string "APP_u1_x".
        val contextSensitiveData = "APP_${userId}_$data"
        return encryptData(contextSensitiveData, context)
    }

    /**
     * Decrypt with app-specific context
     */
    fun decryptAppSpecificData(
        encrypted: String,
        userId: String,
        context: Context
    ): String {
        val decrypted = decryptData(encrypted, context)
        // removePrefix returns the text unchanged when the prefix does not match. Decrypting with
        // a different userId therefore returns the whole tagged string, for example "APP_u1_x",
        // instead of throwing.
        return decrypted.removePrefix("APP_${userId}_")
    }

    /**
     * Get app security status information
     */
    fun getAppSecurityInfo(context: Context): String {
        // The security level from MKS is the only part of the text computed at call time; the
        // other lines are fixed.
        return """
            App Security Status:
            - Using MoonKeyStore (software RSA-4096)
            - Security Level: ${getSecurityLevel()}
            - 🔐 Private key ONLY in MoonKeyStore
            - ✅ Backup uses BackupCrypto (frozen contract)
        """.trimIndent()
    }
}
