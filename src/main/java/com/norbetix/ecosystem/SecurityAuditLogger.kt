package com.norbetix.ecosystem

import android.content.Context
import android.util.Base64
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Security Audit Logger
 * 
 * Provides encrypted logging of security-relevant events
 * with PBKDF2-derived encryption and device-specific keys.
 */
class SecurityAuditLogger private constructor(context: Context) {

    /**
     * Preference keys, file name and crypto sizes. Changing the salt, iteration or key-length
     * values changes the derived key, so an existing log file would no longer decrypt.
     */
    companion object {
        private const val TAG = "SecurityAuditLogger"
        private const val LOG_FILE = "security_audit.enc"
        private const val KEY_PREFS = "audit_key_prefs"
        private const val KEY_SALT = "audit_salt"
        private const val KEY_VERSION = "audit_key_version"
        private const val KEY_ITERATIONS = "audit_iterations"
        private const val KEY_LENGTH = 256
        private const val PBKDF2_ITERATIONS = 210000
        private const val SALT_LENGTH = 32
        private const val GCM_TAG_LENGTH = 128
        private const val IV_LENGTH = 12
        private const val MAX_LOG_SIZE = 5 * 1024 * 1024 // 5MB
        /**
         * Stored alongside the salt; any stored value below this makes getOrCreateEncryptionKey
         * create a fresh salt and key.
         */
        private const val KEY_VERSION_CURRENT = 2 // Version 2 = PBKDF2

        @Volatile
        private var instance: SecurityAuditLogger? = null

        /**
         * Double-checked locking on the volatile field, so only one instance is ever built even
         * when threads race.
         */
        fun getInstance(context: Context): SecurityAuditLogger {
            return instance ?: synchronized(this) {
                // Keeps the application context so the singleton never holds on to an Activity.
                instance ?: SecurityAuditLogger(context.applicationContext).also { instance = it }
            }
        }
    }

    private val context: Context = context.applicationContext
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private val secureRandom = SecureRandom()

    /**
     * Log a security event to encrypted storage
     */
    fun logEvent(eventType: SecurityEvent, details: String) {
        try {
            val timestamp = dateFormat.format(Date())
            // One line per event: "timestamp | EVENT_NAME | details". A newline inside details
            // spreads one event over several lines.
            val logEntry = "$timestamp | ${eventType.name} | $details\n"
            
            logToEncryptedFile(logEntry)
            Log.d(TAG, logEntry.trim())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to log security event", e)
        }
    }

    /**
     * Get audit log contents (for viewing)
     */
    fun getAuditLog(): String {
        return try {
            val logFile = File(context.filesDir, LOG_FILE)
            if (logFile.exists()) {
                val encryptedData = logFile.readBytes()
                decryptLogData(encryptedData)
            } else {
                "No audit log found"
            }
        } catch (e: Exception) {
            "Error reading audit log: ${e.message}"
        }
    }

    /**
     * Clear audit log and regenerate the encryption key salt
     */
    fun clearAuditLog() {
        try {
            val logFile = File(context.filesDir, LOG_FILE)
            if (logFile.exists()) {
                logFile.delete()
            }
            // Dropping the key version makes the next access create a new salt and key
            val prefs = context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE)
            prefs.edit().remove(KEY_VERSION).apply()
            Log.d(TAG, "Audit log cleared")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear audit log", e)
        }
    }

    /**
     * Verify log integrity
     */
    fun verifyIntegrity(): Boolean {
        return try {
            val logFile = File(context.filesDir, LOG_FILE)
            if (!logFile.exists()) return true
            
            val encryptedData = logFile.readBytes()
            decryptLogData(encryptedData)
            true
        } catch (e: Exception) {
            Log.e(TAG, "Integrity check failed", e)
            false
        }
    }

    /**
     * Every call rewrites the whole file: it decrypts everything, appends one entry and encrypts
     * it all again, so the cost grows with the file size. Synchronized, so that concurrent writers
     * do not overwrite each other's entries.
     */
    @Synchronized
    private fun logToEncryptedFile(logEntry: String) {
        try {
            val logFile = File(context.filesDir, LOG_FILE)
            
            // Check file size and rotate if needed
            if (logFile.exists() && logFile.length() > MAX_LOG_SIZE) {
                // Moves the file to a timestamped .bak, so the read below finds no file and starts
                // from "".
                rotateLogFile()
            }

            // Read existing content
            val existingContent = if (logFile.exists()) {
                decryptLogData(logFile.readBytes())
            } else ""

            // Append new entry
            val newContent = existingContent + logEntry
            
            // Encrypt and write
            val encryptedData = encryptLogData(newContent)
            // Overwrites rather than appends, because the file is one GCM message with a single IV
            // and tag.
            FileOutputStream(logFile).use { fos ->
                fos.write(encryptedData)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to write encrypted log", e)
            // A failed entry goes to the "audit_memory" preferences, so it is not lost.
            fallbackToMemoryLog(logEntry)
        }
    }

    private fun encryptLogData(data: String): ByteArray {
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // A fresh random 12-byte IV for each write. GCM must never reuse an IV under the same
            // key.
            val iv = ByteArray(IV_LENGTH).apply { secureRandom.nextBytes(this) }
            
            val key = getOrCreateEncryptionKey()
            cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(GCM_TAG_LENGTH, iv))
            
            val encrypted = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
            // File layout is the IV followed by the ciphertext and 16-byte tag. For example, 100
            // bytes of UTF-8 text give 12 + 100 + 16 = 128 bytes.
            iv + encrypted
        } catch (e: Exception) {
            // Rethrown so that the entry goes to the memory fallback, never to the file as plain text.
            Log.e(TAG, "Encryption failed", e)
            throw e
        }
    }

    private fun decryptLogData(encryptedData: ByteArray): String {
        return try {
            // Input too short to hold an IV is returned as UTF-8 text rather than decrypted.
            if (encryptedData.size < IV_LENGTH) {
                return String(encryptedData, Charsets.UTF_8)
            }

            // Splits the file at the same 12-byte boundary that encryptLogData writes.
            val iv = encryptedData.copyOfRange(0, IV_LENGTH)
            val encrypted = encryptedData.copyOfRange(IV_LENGTH, encryptedData.size)
            
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val key = getOrCreateEncryptionKey()
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_LENGTH, iv))
            
            val decrypted = cipher.doFinal(encrypted)
            String(decrypted, Charsets.UTF_8)
        } catch (e: Exception) {
            // Rethrown so that altered or foreign bytes fail verifyIntegrity and getAuditLog.
            Log.e(TAG, "Decryption failed", e)
            throw e
        }
    }

    /**
     * Get or create the encryption key using PBKDF2 with device-specific salt
     */
    private fun getOrCreateEncryptionKey(): SecretKey {
        val prefs = context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE)
        // 0 means no key was ever created, or clearAuditLog removed the version.
        val keyVersion = prefs.getInt(KEY_VERSION, 0)
        
        // Version 2: PBKDF2 (current)
        if (keyVersion >= KEY_VERSION_CURRENT) {
            val saltString = prefs.getString(KEY_SALT, null)
            // Uses the stored count, so a key made with another iteration count can still be
            // re-derived.
            val iterations = prefs.getInt(KEY_ITERATIONS, PBKDF2_ITERATIONS)
            
            // A current version with no saved salt falls through and creates a new key.
            if (saltString != null) {
                val salt = Base64.decode(saltString, Base64.NO_WRAP)
                return deriveKeyFromSalt(salt, iterations)
            }
        }
        
        // Older version or no key: Create new PBKDF2 key
        return createNewEncryptionKey()
    }

    /**
     * A new random salt yields a different key, so data encrypted under the old key no longer
     * decrypts.
     */
    private fun createNewEncryptionKey(): SecretKey {
        // Generate random salt
        val salt = ByteArray(SALT_LENGTH).apply { secureRandom.nextBytes(this) }
        val iterations = PBKDF2_ITERATIONS
        
        // Derive key using PBKDF2
        val key = deriveKeyFromSalt(salt, iterations)
        
        // Save salt and parameters
        val prefs = context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE)
        prefs.edit().apply {
            putString(KEY_SALT, Base64.encodeToString(salt, Base64.NO_WRAP))
            putInt(KEY_ITERATIONS, iterations)
            putInt(KEY_VERSION, KEY_VERSION_CURRENT)
            // apply() saves in the background; the key is returned before the write reaches disk.
            apply()
        }
        
        Log.d(TAG, "New encryption key created (version: $KEY_VERSION_CURRENT)")
        return key
    }

    /**
     * Derive encryption key using PBKDF2 with device-specific input
     */
    private fun deriveKeyFromSalt(salt: ByteArray, iterations: Int): SecretKey {
        // Get device-specific input for key derivation
        val deviceId = getDeviceId()
        // The package name is part of the password, so another package derives a different key
        // from the same salt.
        val packageName = context.packageName
        
        // Combine password with device-specific data
        val passwordBytes = (deviceId + "|" + packageName + "|MoonID_Audit").toByteArray(Charsets.UTF_8)
        val password = String(passwordBytes, Charsets.UTF_8).toCharArray()
        
        // PBKDF2 key derivation
        val spec = PBEKeySpec(password, salt, iterations, KEY_LENGTH)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        // KEY_LENGTH of 256 bits gives 32 key bytes, which makes this an AES-256 key.
        val keyBytes = factory.generateSecret(spec).encoded
        
        return SecretKeySpec(keyBytes, "AES")
    }

    /**
     * Get a device-specific identifier for key derivation
     */
    @Suppress("DEPRECATION")
    private fun getDeviceId(): String {
        // The result depends on model, brand and ANDROID_ID. If any of them changes, the derived
        // key changes too.
        return try {
            // Use a combination of hardware/configuration identifiers
            val androidId = android.provider.Settings.Secure.getString(
                context.contentResolver,
                android.provider.Settings.Secure.ANDROID_ID
            ) ?: "unknown_device"
            
            // Hash it with device info to create a stable identifier
            val combined = "${android.os.Build.MODEL}|${android.os.Build.BRAND}|$androidId"
            // A SHA-256 digest is 32 bytes, which Base64 encodes as 44 characters.
            val digest = MessageDigest.getInstance("SHA-256")
            Base64.encodeToString(
                digest.digest(combined.toByteArray(Charsets.UTF_8)),
                Base64.NO_WRAP
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get device ID", e)
            // Fallback to a timestamp-based identifier
            "unknown_device_${System.currentTimeMillis()}"
        }
    }

    private fun rotateLogFile() {
        try {
            val logFile = File(context.filesDir, LOG_FILE)
            if (logFile.exists()) {
                // Backups are named by milliseconds, so each rotation normally gets its own file.
                val backupFile = File(context.filesDir, "security_audit_${System.currentTimeMillis()}.bak")
                logFile.copyTo(backupFile, overwrite = true)
                logFile.delete()
                Log.d(TAG, "Log file rotated")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to rotate log file", e)
        }
    }

    private fun fallbackToMemoryLog(logEntry: String) {
        try {
            val prefs = context.getSharedPreferences("audit_memory", Context.MODE_PRIVATE)
            val existing = prefs.getString("logs", "") ?: ""
            // Once the stored text passes 100,000 characters, only the last 50,000 are kept, then
            // the entry is added. For example, 100,001 characters become 50,000 plus the entry.
            val newLog = if (existing.length > 100_000) {
                existing.takeLast(50_000) + logEntry
            } else {
                existing + logEntry
            }
            prefs.edit().putString("logs", newLog).apply()
            Log.d(TAG, "Log stored in memory fallback")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to store log in memory", e)
        }
    }

}
