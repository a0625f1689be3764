/*
 * Builds, parses and checks identifiers that put a cleaned username, a 6-character hex key hash, a
 * 3-digit millisecond part and a 4-digit random number in front of a fixed domain. Generation
 * cleans the name and hashes the key through CryptoHelper, then adds the time and random parts. It
 * records each successful result in an in-memory set that lasts until cleared, and the stats and
 * wasGeneratedInSession read that set. Parsing works from the end: it splits the last 13
 * characters before the domain 6/3/4 and treats the rest as the username. DID strings come from
 * the same key hash.
 */
package com.norbetix.ecosystem

import android.content.Context
import android.provider.Settings
import android.util.Log
import java.security.SecureRandom
import java.util.Locale
import java.util.UUID

object MoonIDGenerator {

    private const val TAG = "MoonIDGenerator"
    private const val MOON_DOMAIN = "@mmail.moon"
    private const val DID_PREFIX = "did:moon:"
    
    private val secureRandom = SecureRandom()
    /**
     * The set is shared by all callers and grows until clearSessionCache empties it.
     */
    private val sessionGeneratedIds = mutableSetOf<String>()

    fun generateUniqueMoonID(
        username: String,
        publicKey: String,
        context: Context? = null
    ): String {
        // A blank or symbol-only username makes sanitizeUsername throw here. The catch then calls
        // generateFallbackMoonID, which cleans the name the same way, so that exception reaches
        // the caller.
        return try {
            val cleanName = sanitizeUsername(username)
            
            val pubKeyHash = generatePublicKeyHash(publicKey)
            
            val timestampComponent = generateTimestampComponent()
            
            val randomSuffix = generateRandomSuffix()
            
            val moonID = "$cleanName$pubKeyHash$timestampComponent$randomSuffix$MOON_DOMAIN"
            
            Log.i(TAG, "Generated MoonID: $moonID")
            sessionGeneratedIds.add(moonID)
            
            moonID
            
        } catch (e: Exception) {
            Log.e(TAG, "Error generating MoonID: ${e.message}", e)
            generateFallbackMoonID(username, publicKey)
        }
    }

    fun generateMoonID(username: String, publicKey: String): String {
        return generateUniqueMoonID(username, publicKey)
    }

    fun generateMoonIDWithDeviceId(username: String, context: Context): String {
        // The device fingerprint takes the place of the public key, so the hash part comes from
        // ANDROID_ID. When ANDROID_ID is unavailable, each call hashes a new random UUID instead.
        val deviceId = getDeviceFingerprint(context)
        return generateUniqueMoonID(username, deviceId, context)
    }

    fun generateDID(publicKey: String, version: Int = 1): String {
        return try {
            // Version 1 gives "did:moon:1:" plus the first 16 hex characters. The fallback uses
            // the decimal hashCode without its minus sign, which has at most 10 digits.
            val hash = hashPublicKeyForDID(publicKey)
            "$DID_PREFIX$version:${hash.take(16)}"
        } catch (e: Exception) {
            val fallbackHash = publicKey.hashCode().toString().replace("-", "")
            "$DID_PREFIX$version:${fallbackHash.take(16)}"
        }
    }

    fun isValidMoonID(moonID: String): Boolean {
        return try {
            if (!moonID.endsWith(MOON_DOMAIN)) return false
            
            val withoutDomain = moonID.removeSuffix(MOON_DOMAIN)
            
            // A username of 1 to 12 characters plus the 13-character tail gives 14 to 25
            // characters. Lengths 26 to 30 pass this check, but isValidUsername then rejects the
            // longer name.
            if (withoutDomain.length < 14 || withoutDomain.length > 30) return false // 1 + 6 + 3 + 4 = 14 chars minimum
            
            val components = parseMoonIDComponents(moonID)
            // isValidUsername accepts only lowercase letters and digits. An ID with capitals fails
            // even though areMoonIDsEqual ignores case.
            components != null &&
            isValidUsername(components.username) &&
            isValidHexHash(components.publicKeyHash) &&
            isValidTimestamp(components.timestampPart) &&
            isValidRandomSuffix(components.randomPart)
            
        } catch (e: Exception) {
            false
        }
    }

    fun parseMoonID(moonID: String): MoonIDComponents? {
        return parseMoonIDComponents(moonID)
    }

    data class MoonIDComponents(
        val username: String,
        val publicKeyHash: String,
        val timestampPart: String,
        val randomPart: String,
        val fullMoonID: String
    )

    fun getGenerationStats(): Map<String, Any> {
        /**
         * Both counts read the same set size.
         */
        return mapOf(
            "sessionGeneratedCount" to sessionGeneratedIds.size,
            "cacheSize" to sessionGeneratedIds.size,
            "timestamp" to System.currentTimeMillis()
        )
    }

    fun clearSessionCache() {
        sessionGeneratedIds.clear()
        Log.i(TAG, "Session cache cleared")
    }

    fun wasGeneratedInSession(moonID: String): Boolean {
        // The match is exact and case-sensitive.
        return sessionGeneratedIds.contains(moonID)
    }

    private fun sanitizeUsername(username: String): String {
        if (username.isBlank()) {
            throw IllegalArgumentException("Username cannot be blank")
        }
        
        // Lowercasing runs before the filter, so capitals are kept. Under a locale such as
        // Turkish, "I" becomes a dotless i, which the filter then drops.
        val cleaned = username
            .lowercase(Locale.getDefault())
            .replace(Regex("[^a-z0-9]"), "")
            .replace(Regex("\\s+"), "") // Remove all spaces
            .take(12) // Maximum 12 characters

        // Input such as "___" or "éé" cleans down to nothing and is rejected here.
        if (cleaned.isEmpty()) {
            throw IllegalArgumentException("Username contains no valid characters")
        }
        
        return cleaned
    }

    private fun generatePublicKeyHash(publicKey: String): String {
        val hash = CryptoHelper.hashString(publicKey)
        // The filter runs before lowercasing, so only lowercase hex digits survive. Padding keeps
        // the part at exactly 6 characters, so "ab" becomes "ab0000".
        return hash
            .replace(Regex("[^a-f0-9]"), "") // Ensure only hex characters
            .take(6)
            .padEnd(6, '0') // Pad with zeros if needed
            .lowercase(Locale.getDefault())
    }

    private fun generateTimestampComponent(): String {
        val timestamp = System.currentTimeMillis()
        // This keeps the last three digits of epoch milliseconds: a time ending in 1234567 gives
        // "567", and one ending in 005 gives "005".
        return (timestamp % 1000).toString().padStart(3, '0')
    }

    private fun generateRandomSuffix(): String {
        // nextInt(9000) yields 0 to 8999, so the suffix is always 1000 to 9999. That keeps it at
        // the four digits the parser expects.
        return (1000 + secureRandom.nextInt(9000)).toString()
    }

    private fun hashPublicKeyForDID(publicKey: String): String {
        val hash = CryptoHelper.hashString(publicKey)
        return hash
            .replace(Regex("[^a-f0-9]"), "")
            .lowercase(Locale.getDefault())
    }

    private fun getDeviceFingerprint(context: Context): String {
        return try {
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // An empty or null ANDROID_ID, or any failure reading it, yields a fresh random UUID.
            if (androidId.isNullOrEmpty()) UUID.randomUUID().toString() else androidId
        } catch (e: Exception) {
            UUID.randomUUID().toString()
        }
    }

    private fun generateFallbackMoonID(username: String, publicKey: String): String {
        val cleanName = sanitizeUsername(username)
        // abs is applied after the modulo, keeping the value within 0..999999. It is then padded to
        // 6 digits, so the tail has the usual 6 + 3 + 4 characters.
        val hash = Math.abs(publicKey.hashCode() % 1000000).toString().padStart(6, '0')
        // This uses Kotlin's default Random rather than secureRandom, but the range 1000..9999
        // still gives four digits. This ID is not added to the session set.
        val suffix = (1000..9999).random()
        return "$cleanName$hash${generateTimestampComponent()}$suffix$MOON_DOMAIN"
    }

    private fun parseMoonIDComponents(moonID: String): MoonIDComponents? {
        return try {
            if (!moonID.endsWith(MOON_DOMAIN)) return null
            
            val withoutDomain = moonID.removeSuffix(MOON_DOMAIN)
            
            // For example, "aliceb3fa2c10475821" has 19 characters, so the username is the first
            // 6. A name that ends in digits still splits correctly because the tail has a fixed
            // length.
            val usernameLength = withoutDomain.length - 13 // 6 (hash) + 3 (timestamp) + 4 (random) = 13

            if (usernameLength <= 0) return null
            
            val username = withoutDomain.substring(0, usernameLength)
            val remaining = withoutDomain.substring(usernameLength)

            if (remaining.length != 13) return null
            
            val publicKeyHash = remaining.substring(0, 6)
            val timestampPart = remaining.substring(6, 9)
            val randomPart = remaining.substring(9, 13)
            
            MoonIDComponents(
                username = username,
                publicKeyHash = publicKeyHash,
                timestampPart = timestampPart,
                randomPart = randomPart,
                fullMoonID = moonID
            )
            
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing MoonID: $moonID", e)
            null
        }
    }

    private fun isValidUsername(username: String): Boolean {
        return Regex("^[a-z0-9]{1,12}$").matches(username)
    }

    private fun isValidHexHash(hash: String): Boolean {
        return Regex("^[a-f0-9]{6}$").matches(hash)
    }

    private fun isValidTimestamp(timestamp: String): Boolean {
        return Regex("^\\d{3}$").matches(timestamp) &&
               timestamp.toInt() in 0..999
    }

    private fun isValidRandomSuffix(random: String): Boolean {
        return Regex("^\\d{4}$").matches(random) &&
               random.toInt() in 1000..9999
    }

    @Deprecated(
        "Use generateMoonID(username, publicKey) instead for guaranteed uniqueness",
        replaceWith = ReplaceWith("generateMoonID(username, publicKey)")
    )
    fun generateMoonIDLegacy(username: String): String {
        val cleanName = sanitizeUsername(username)
        // Legacy IDs have an 8-character tail (4 time digits plus 4 random digits) instead of 13.
        // parseMoonIDComponents assumes 13, so it splits them at the wrong place.
        val timestamp = (System.currentTimeMillis() % 10000).toString().padStart(4, '0')
        val random = 1000 + secureRandom.nextInt(9000)
        return "$cleanName$timestamp$random$MOON_DOMAIN"
    }

    fun validateMoonIDs(moonIDs: List<String>): Map<String, Boolean> {
        // A repeated ID in the list becomes a single map key.
        return moonIDs.associateWith { isValidMoonID(it) }
    }

    fun extractUsername(moonID: String): String? {
        // This does not validate the parts. Any string with the domain and more than 13 characters
        // before it yields whatever comes first as the username.
        return parseMoonIDComponents(moonID)?.username
    }

    fun areMoonIDsEqual(moonID1: String, moonID2: String): Boolean {
        // The comparison covers the whole string, domain included, and ignores case.
        return moonID1.equals(moonID2, ignoreCase = true)
    }
}
