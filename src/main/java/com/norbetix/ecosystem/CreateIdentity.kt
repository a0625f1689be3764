/*
 * Creates and stores a new identity on the IO dispatcher. It rejects a blank name, builds a key
 * pair, IDs and an encrypted private key, saves the row, notifies listeners and returns the public
 * view. Only a blank name becomes a failure Result; exceptions from the helper calls or the insert
 * are not caught here and propagate out of the call.
 */
package com.norbetix.ecosystem

import com.norbetix.moonkeystore.Identity
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates a new identity
 */
suspend fun IdentityManager.createIdentity(name: String, enableBackup: Boolean = false): Result<Identity> = withContext(Dispatchers.IO) {
    // Validate input
    if (name.isBlank()) {
        // A name made only of whitespace counts as blank and ends here before any key is
        // generated.
        return@withContext Result.failure(IllegalArgumentException("Name cannot be empty"))
    }

    // Generate cryptographic material
    val (publicKey, privateKey) = generateKeyPairWithRetry()
    // The moonID is derived from both the name and the public key, so the key pair must exist
    // first.
    val moonID = generateUniqueMoonID(name, publicKey)
    val did = generateDID(publicKey)
    // Only the encrypted bytes with their version and IV are stored, and the raw private key is
    // not put into the entity or the returned Identity.
    val encryptedPrivateKey = encryptPrivateKey(privateKey)

    val entity = IdentityEntity(
        moonID = moonID,
        name = name.trim(),
        publicKey = publicKey,
        encryptedPrivateKey = encryptedPrivateKey.encryptedData,
        encryptionVersion = encryptedPrivateKey.version,
        iv = encryptedPrivateKey.iv,
        did = did,
        createdAt = System.currentTimeMillis(),
        lastUpdated = System.currentTimeMillis(),
        version = 1,
        isActive = false,
        backupEnabled = enableBackup
    )

    // Validate entity before insertion
    validateEntity(entity)

    // Insert into database
    identityDao.insert(entity)
    // This runs only after the insert returns, so a failed insert sends no change notification.
    broadcastDataChanged()

    // Dates and flags come from the entity so they match the stored row, and a new identity always
    // starts inactive.
    val identity = Identity(
        name = name.trim(),
        moonID = moonID,
        publicKey = publicKey,
        did = did,
        createdAt = Date(entity.createdAt),
        lastUpdated = Date(entity.lastUpdated),
        isActive = entity.isActive,
        backupEnabled = entity.backupEnabled,
        version = entity.version
    )

    Result.success(identity)
}
