/*
 * Checks the crypto and identity helpers of two packages: the app's CryptoHelper, and the keystore
 * module's CryptoHelper (imported as MKS) together with BackupCrypto. Many tests produce a value
 * with one helper and check it with the other, which shows that both sides agree. The tests cover
 * the MoonID layout and parsing, RSA signing, wrapping a private key under a secret, encryption
 * under the device secret, rate limiting, PIN rules, PIN-based backup encryption, checksums,
 * bounded compression and backup integrity. Each test builds its own inputs, and app comes from
 * AppTest.
 */
package com.norbetix.ecosystem

import android.util.Base64
import com.norbetix.moonkeystore.BackupCrypto
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.KeyPairGenerator
import java.security.MessageDigest
import com.norbetix.moonkeystore.CryptoHelper as MKS

class CryptoTest : AppTest() {

    /**
     * The suffix that ends a valid MoonID; the malformed-ID test shows that a different domain
     * makes the ID invalid.
     */
    private val domain = "@mmail.moon"

    @Test
    fun generatedMoonIdsValidateAndParseBack() {
        // A MoonID is a username, six lowercase hex digits of the key hash, three digits of time
        // and four random digits with no leading zero, then the domain. Here the name is
        // lowercased, its hyphen dropped and cut to twelve characters, so "Alexander-Hamilton"
        // gives "alexanderham".
        val id = MoonIDGenerator.generateMoonID("Alexander-Hamilton", "public-key-A")
        val other = MoonIDGenerator.generateMoonID("Bob", "public-key-A")

        assertTrue(id, MoonIDGenerator.isValidMoonID(id))
        val parts = MoonIDGenerator.parseMoonID(id)!!
        assertEquals("alexanderham", parts.username)
        assertTrue(parts.publicKeyHash.matches(Regex("[0-9a-f]{6}")))
        assertTrue(parts.timestampPart.matches(Regex("\\d{3}")))
        assertTrue(parts.randomPart.matches(Regex("[1-9]\\d{3}")))
        assertEquals(id, parts.run { username + publicKeyHash + timestampPart + randomPart + domain })
        assertEquals(id, parts.fullMoonID)
        // The hash part depends only on the public key, so two names under the same key share it.
        assertEquals("same key, same hash", parts.publicKeyHash, MoonIDGenerator.parseMoonID(other)!!.publicKeyHash)
        assertEquals("bob", MoonIDGenerator.extractUsername(other))
        // The comparison ignores letter case.
        assertTrue(MoonIDGenerator.areMoonIDsEqual(id, id.uppercase()))
        assertFalse(MoonIDGenerator.areMoonIDsEqual(id, other))
        // A DID is the fixed prefix plus 1 to 16 lowercase hex digits derived from the key.
        assertTrue(MoonIDGenerator.generateDID("public-key-A").matches(Regex("did:moon:1:[0-9a-f]{1,16}")))
    }

    @Test
    fun malformedMoonIdsAndUnusableNamesAreRefused() {
        // Name "alice", hash "abcdef", time "123" and random "4567" are the four parts the
        // validator expects.
        val good = "aliceabcdef1234567$domain"
        val wrongDomain = "aliceabcdef1234567@mail.moon"
        val tooShort = "abcdef1234567$domain" // no name before hash, time and random parts
        // This one is rejected because the hash part must be lowercase hex.
        val upperCaseHash = "aliceABCDEF1234567$domain"
        assertEquals(
            mapOf(good to true, wrongDomain to false, tooShort to false, upperCaseHash to false),
            MoonIDGenerator.validateMoonIDs(listOf(good, wrongDomain, tooShort, upperCaseHash))
        )
        assertNull(MoonIDGenerator.extractUsername(wrongDomain))
        // A name with no usable characters cannot form a username, so generation throws.
        assertThrows(IllegalArgumentException::class.java) { MoonIDGenerator.generateMoonID("!!!", "public-key-A") }
    }

    @Test
    fun signaturesVerifyOnlyForTheSignedMessageAndKey() {
        // generateStrongKeyPair returns Base64 strings with the public key first. The foreign key
        // is encoded the same way (PKCS#8 bytes, no line breaks) so that the keystore's signData
        // accepts it.
        val (publicKey, privateKey) = CryptoHelper.generateStrongKeyPair()
        val otherKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private
        val otherPrivateKey = Base64.encodeToString(otherKey.encoded, Base64.NO_WRAP)

        val signature = CryptoHelper.signData("alice:challenge", privateKey)

        // Signing with one CryptoHelper and verifying with the other shows that both use the same
        // scheme; a one-character change in the message, or a signature from another key, fails.
        assertTrue(MKS.verifySignature("alice:challenge", signature, publicKey))
        assertFalse(CryptoHelper.verifySignature("alice:challengf", signature, publicKey))
        assertFalse(CryptoHelper.verifySignature("alice:challenge", MKS.signData("alice:challenge", otherPrivateKey), publicKey))
    }

    @Test
    fun wrappedPrivateKeyUnwrapsOnlyWithItsSecret() {
        // Any recognisable string works here; assertFalse checks that it does not appear in plain
        // form inside the wrapped output.
        val privateKey = "MIIJQwIBADANBgkqhkiG9w0BAQEFAASCCS0wggkpAgEAAoICAQC7"
        val wrapped = MKS.wrapPrivateKeyForLocalStorage(privateKey, "secret-1")

        assertFalse(wrapped.contains(privateKey))
        assertEquals(privateKey, MKS.unwrapPrivateKeyFromLocalStorage(wrapped, "secret-1"))
        // A wrong secret raises SecurityException instead of returning altered text.
        assertThrows(SecurityException::class.java) { MKS.unwrapPrivateKeyFromLocalStorage(wrapped, "secret-2") }
    }

    @Test
    fun dataEncryptedUnderTheDeviceSecretDecryptsOnlyWithIt() {
        // Both helpers share the device secret, so text encrypted by one decrypts with the other.
        val encrypted = CryptoHelper.encryptData("private key text", app)
        assertEquals("private key text", MKS.decryptData(encrypted, app))

        // App-specific data is tied to the user ID passed in, and decryption needs the same ID.
        val appData = CryptoHelper.encryptAppSpecificData("user-1", "settings", app)
        assertEquals("settings", CryptoHelper.decryptAppSpecificData(appData, "user-1", app))

        app.getSharedPreferences("moon_ks", 0).edit().clear().commit() // another device secret
        assertThrows(SecurityException::class.java) { CryptoHelper.decryptData(encrypted, app) }
    }

    @Test
    fun rateLimitRefusesAtMaxAttemptsWithinTheWindow() {
        val now = System.currentTimeMillis()
        // The arguments are the attempt count and the time of the last attempt. Four attempts
        // pass; five are refused both now and 290 s back but pass at 310 s back, so the window
        // ends between 290 000 and 310 000 ms.
        assertTrue(CryptoHelper.checkRateLimit(4, now))
        assertFalse(CryptoHelper.checkRateLimit(5, now))
        assertFalse(CryptoHelper.checkRateLimit(5, now - 290_000))
        assertTrue(CryptoHelper.checkRateLimit(5, now - 310_000))
    }

    @Test
    fun securityInfoNamesTheSecurityLevel() {
        // Only checks that the report includes the level string the same helper reports.
        assertTrue(CryptoHelper.getAppSecurityInfo(app).contains("Security Level: ${CryptoHelper.getSecurityLevel()}"))
    }

    @Test
    fun generatedPinsAreStrongAndTrivialOnesAreRefusedOnlyForCreation() {
        // Generated PINs are 20 digits and pass the strength check.
        val pin = CryptoHelper.generateSecurePIN()
        assertTrue(pin, pin.matches(Regex("\\d{20}")) && BackupCrypto.isValidPIN(pin))

        // A repeated digit, an ascending run, a descending run and a repeated five-digit block
        // each have the right format but are refused as weak, so isValidPIN is the stricter of the
        // two checks.
        for (trivial in listOf("7".repeat(20), "01234567890123456789", "98765432109876543210", "31415".repeat(4))) {
            assertFalse(trivial, BackupCrypto.isValidPIN(trivial))
            assertTrue(trivial, BackupCrypto.isValidPINFormat(trivial))
        }
        // 19 digits, 21 digits and a trailing letter fail both checks.
        for (malformed in listOf("3141592653589793238", "314159265358979323846", "3141592653589793238a")) {
            assertFalse(malformed, BackupCrypto.isValidPIN(malformed) || BackupCrypto.isValidPINFormat(malformed))
        }
    }

    @Test
    fun backupDecryptsWithItsPinOnly() {
        val data = "{\"identities\":[]}".toByteArray()
        val salt = BackupCrypto.generateSalt()
        // Encryption returns the ciphertext and an IV; decryption needs the same PIN, salt and IV.
        val (encrypted, iv) = CryptoHelper.encryptWithPIN(data, "31415926535897932384", salt)

        assertArrayEquals(data, CryptoHelper.decryptWithPIN(encrypted, "31415926535897932384", salt, iv))
        // a trivial PIN passes the format check on decryption and fails only on the key
        assertThrows(SecurityException::class.java) { BackupCrypto.decryptWithPIN(encrypted, "0".repeat(20), salt, iv) }
    }

    @Test
    fun identityChecksumIgnoresRowOrderButNotContent() {
        // Each row holds a MoonID, a public key and a DID.
        val alice = listOf("alice@mmail.moon", "keyA", "did:moon:1:a")
        val bob = listOf("bob@mmail.moon", "keyB", "did:moon:1:b")
        val checksum = BackupCrypto.identityChecksum(listOf(alice, bob))

        // Swapping the rows keeps the checksum, while changing only Bob's DID changes it.
        assertEquals(checksum, BackupCrypto.identityChecksum(listOf(bob, alice)))
        assertFalse(checksum == BackupCrypto.identityChecksum(listOf(alice, bob.dropLast(1) + "did:moon:1:c")))
    }

    @Test
    fun compressionRoundTripsWithinSizeLimits() {
        val json = "{\"moonID\":\"alice@mmail.moon\",\"name\":\"Alice\"}".repeat(200).toByteArray()
        val packed = CryptoHelper.compressDataSecure(json)

        assertTrue(packed.size < json.size)
        assertArrayEquals(json, CryptoHelper.decompressDataSecure(packed))
        // Empty input, and compressed input of 5 MiB plus one byte (5 242 881 bytes), are refused
        // as bad arguments.
        assertThrows(IllegalArgumentException::class.java) { BackupCrypto.decompress(ByteArray(0)) }
        assertThrows(IllegalArgumentException::class.java) { BackupCrypto.decompress(ByteArray(5 * 1024 * 1024 + 1)) }
        // 11 MiB of zeros compresses to far below the input limit, so only the check on
        // decompressed size catches it, and that check throws SecurityException instead.
        val bomb = BackupCrypto.compress(ByteArray(11 * 1024 * 1024))
        assertThrows(SecurityException::class.java) { BackupCrypto.decompress(bomb) }
    }

    @Test
    fun integrityCheckAcceptsOnlyTheMatchingChecksumOfItsMode() {
        val data = "encrypted backup".toByteArray()
        val altered = "encrypted backuq".toByteArray()
        val key = BackupCrypto.generateSalt()
        // One checksum is an HMAC over the data under a random key; the other is a plain SHA-256
        // digest, Base64-encoded without line breaks.
        val keyed = BackupCrypto.hmac(data, key)
        val unkeyed = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data), Base64.NO_WRAP)

        // The keyed check accepts only the HMAC and the unkeyed check only the plain digest; each
        // refuses altered data and the other mode's checksum.
        assertTrue(CryptoHelper.verifyBackupIntegrity(data, keyed, key))
        assertFalse(CryptoHelper.verifyBackupIntegrity(altered, keyed, key))
        assertFalse(CryptoHelper.verifyBackupIntegrity(data, unkeyed, key))
        assertTrue(BackupCrypto.verifyBackupIntegrity(data, unkeyed))
        assertFalse(BackupCrypto.verifyBackupIntegrity(altered, unkeyed))
        assertFalse(BackupCrypto.verifyBackupIntegrity(data, keyed))
    }
}
