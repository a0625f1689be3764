/*
 * Merges synced identities into the database on the IO dispatcher. Each entry is validated and
 * then inserted if its moonID is absent, or replaces the existing row when its createdAt is later.
 * Entries with an equal or earlier createdAt are skipped and counted nowhere. A failure in one
 * entry is caught and recorded so the rest still run, and a single change notification goes out at
 * the end.
 */
package com.norbetix.ecosystem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Imports identities with batch processing and error recovery
 */
suspend fun IdentityManager.importIdentities(identities: List<IdentitySync>): Result<ImportResult> = withContext(Dispatchers.IO) {
    var importedCount = 0
    var updatedCount = 0
    var failedCount = 0
    val errors = mutableListOf<ImportError>()

    // Chunks are handled one after another, so with a batch size of 100, 250 entries become chunks
    // of 100, 100 and 50 and give the same result as one pass.
    identities.chunked(IdentityManager.SYNC_BATCH_SIZE).forEach { chunk ->
        chunk.forEach { identitySync ->
            try {
                // A validation exception jumps to the catch block, so the entry counts as failed
                // and nothing is written for it.
                validateIdentitySync(identitySync)
                
                val existing = identityDao.getById(identitySync.moonID)
                // A new row keeps the imported createdAt but always starts at version 1 with
                // backup disabled.
                if (existing == null) {
                    val encryptedKey = encryptPrivateKey(identitySync.privateKey)
                    val entity = IdentityEntity(
                        moonID = identitySync.moonID,
                        name = identitySync.name,
                        publicKey = identitySync.publicKey,
                        encryptedPrivateKey = encryptedKey.encryptedData,
                        encryptionVersion = encryptedKey.version,
                        iv = encryptedKey.iv,
                        did = identitySync.did,
                        createdAt = identitySync.createdAt,
                        lastUpdated = System.currentTimeMillis(),
                        version = 1,
                        isActive = identitySync.isActive,
                        backupEnabled = false
                    )
                    identityDao.insert(entity)
                    importedCount++
                } else {
                    // Update existing identity if the imported one is newer
                    if (identitySync.createdAt > existing.createdAt) {
                        val encryptedKey = encryptPrivateKey(identitySync.privateKey)
                        // copy keeps the existing moonID, did, createdAt, version and
                        // backupEnabled.
                        val updatedEntity = existing.copy(
                            name = identitySync.name,
                            publicKey = identitySync.publicKey,
                            encryptedPrivateKey = encryptedKey.encryptedData,
                            encryptionVersion = encryptedKey.version,
                            iv = encryptedKey.iv,
                            lastUpdated = System.currentTimeMillis(),
                            isActive = identitySync.isActive
                        )
                        identityDao.update(updatedEntity)
                        updatedCount++
                    }
                }
            } catch (e: Exception) {
                // When the exception has a null message, the error is recorded as "Unknown error".
                failedCount++
                errors.add(ImportError(identitySync.moonID, e.message ?: "Unknown error"))
            }
        }
    }

    // No notification is sent when every entry was skipped or failed.
    if (importedCount > 0 || updatedCount > 0) {
        broadcastDataChanged()
    }

    // The result is always success, and imported plus updated plus failed can be less than the
    // input size because skipped entries are not counted.
    Result.success(
        ImportResult(
            imported = importedCount,
            updated = updatedCount,
            failed = failedCount,
            errors = errors
        )
    )
}
