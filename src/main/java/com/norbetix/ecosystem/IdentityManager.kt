/*
 * Stores and manages local identities through three DAOs from IdentityDatabase. Every public
 * operation switches to Dispatchers.IO and wraps its outcome in a Result instead of throwing.
 * Creating an identity runs these steps in order: key generation, moonID and DID derivation,
 * private key encryption, validation, and then the insert. The first identity inserted becomes the
 * active one. Deletion moves a row into a deleted-identities table with a 30-day recovery
 * deadline; from there it can be restored inactive or removed for good. Create, delete, recover
 * and activate each end a successful run by sending a local DATA_CHANGED broadcast so listeners in
 * the app can reload.
 */
package com.norbetix.ecosystem

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.norbetix.moonkeystore.Identity
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * There is one instance per process, built only through getInstance because the constructor is
 * private. Every field is created once in the constructor and shared by all callers.
 */
class IdentityManager private constructor(context: Context) {
    
    /**
     * Keeping the application context rather than the caller's context avoids holding an Activity
     * alive for the life of the singleton. It is used for encryption, decryption and broadcasts.
     */
    private val context: Context = context.applicationContext
    /**
     * Receives the constructor argument directly. getInstance already passes applicationContext,
     * so no short-lived context reaches the database.
     */
    private val db = IdentityDatabase.getDatabase(context)
    /**
     * Declared internal rather than private, so other code in the module can query the live
     * identities table directly.
     */
    internal val identityDao = db.identityDao()
    private val deletedIdentityDao = db.deletedIdentityDao()
    private val syncHistoryDao = db.syncHistoryDao()
    private val secureRandom = SecureRandom()

    companion object {
        private const val TAG = "IdentityManager"
        internal const val SYNC_BATCH_SIZE = 50
        // Number of times generateKeyPairWithRetry calls the key generator before giving up. With
        // 3, the backoff sleeps are 100 ms and 200 ms.
        private const val MAX_RETRY_ATTEMPTS = 3
        // Sets canRecoverUntil on deletion and also serves as the age cutoff for purging deleted
        // records. Thirty days is 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms, and the trailing
        // 1000L makes the product a Long.
        private const val RECOVERY_WINDOW_DAYS = 30
        // Version tag stored with every new or recovered private key. Both encryptPrivateKey and
        // recoverIdentity write this value.
        private const val ENCRYPTION_VERSION_V1 = 1
        
        // @Volatile makes a completed write to INSTANCE visible to other threads. The
        // unsynchronized first read in getInstance therefore sees either null or a fully published
        // instance.
        @Volatile
        private var INSTANCE: IdentityManager? = null
        
        // Uses double-checked locking. The fast path returns without locking once the instance
        // exists, and the second null check inside synchronized stops two threads that both saw
        // null from each creating a manager.
        fun getInstance(context: Context): IdentityManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: IdentityManager(context.applicationContext).also { 
                    INSTANCE = it
                }
            }
        }
    }

    /**
      * Create a new identity with cryptographic key generation
      * @param name Display name for the identity
      * @param enableBackup Whether to enable backup for this identity
      * @return Result containing the created Identity or error
      */
    suspend fun createIdentity(name: String, enableBackup: Boolean = false): Result<Identity> {
        // Errors from require, key generation and the DAO are all caught here and returned as
        // Result.failure rather than thrown. Keys come first because both the moonID and the DID
        // are derived from the public key. Encryption follows, and the assembled row is validated
        // before anything is written.
        return try {
            withContext(Dispatchers.IO) {
                // Validate input
                require(name.isNotBlank()) { "Identity name cannot be blank" }
                
                // Generate cryptographic keys with retry logic
                val keyPair = generateKeyPairWithRetry()
                // The pair is read by position: first is treated as the public key and second as
                // the private key, so the order CryptoHelper.generateStrongKeyPair returns them in
                // matters.
                val publicKey = keyPair.first
                val privateKey = keyPair.second
                
                // Generate MoonID and DID
                val moonID = generateUniqueMoonID(name, publicKey)
                val did = generateDID(publicKey)
                
                // Encrypt private key
                val encryptedPrivateKey = encryptPrivateKey(privateKey)
                
                // Create entity
                val entity = IdentityEntity(
                    name = name,
                    moonID = moonID,
                    publicKey = publicKey,
                    encryptedPrivateKey = encryptedPrivateKey.encryptedData,
                    did = did,
                    createdAt = System.currentTimeMillis(),
                    backupEnabled = enableBackup,
                    encryptionVersion = encryptedPrivateKey.version,
                    iv = encryptedPrivateKey.iv
                )
                
                // Validate entity before insertion
                validateEntity(entity)
                
                // The first identity becomes the active one
                val entityToInsert = entity.copy(isActive = identityDao.getAll().isEmpty())
                // isActive was computed from getAll before this insert. With no existing rows the
                // new identity is stored active; with one or more rows it is stored inactive and
                // the current active identity is left alone.
                identityDao.insert(entityToInsert)
                
                // Broadcast data change
                broadcastDataChanged()
                
                // Built from entityToInsert rather than entity so the returned isActive matches
                // what was stored. lastUpdated and version come from IdentityEntity's defaults,
                // since they are never passed when the entity is constructed.
                val identity = Identity(
                    name = entityToInsert.name,
                    moonID = entityToInsert.moonID,
                    publicKey = entityToInsert.publicKey,
                    did = entityToInsert.did,
                    createdAt = java.util.Date(entityToInsert.createdAt),
                    lastUpdated = java.util.Date(entityToInsert.lastUpdated),
                    isActive = entityToInsert.isActive,
                    backupEnabled = entityToInsert.backupEnabled,
                    version = entityToInsert.version
                )
                
                Result.success(identity)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error creating identity", e)
            Result.failure(e)
        }
    }

    
    /**
      * Get all identities
      * @return List of all identities
      */
    suspend fun getAllIdentities(): Result<List<Identity>> {
        // Maps every stored row to Identity, turning epoch-millisecond timestamps into Date and
        // leaving out the encrypted private key and IV. An empty table gives a successful empty
        // list.
        return try {
            withContext(Dispatchers.IO) {
                val entities = identityDao.getAll()
                val identities = entities.map { entity ->
                    Identity(
                        name = entity.name,
                        moonID = entity.moonID,
                        publicKey = entity.publicKey,
                        did = entity.did,
                        createdAt = java.util.Date(entity.createdAt),
                        lastUpdated = java.util.Date(entity.lastUpdated),
                        isActive = entity.isActive,
                        backupEnabled = entity.backupEnabled,
                        version = entity.version
                    )
                }
                Result.success(identities)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting identities", e)
            Result.failure(e)
        }
    }

    /**
     * Get a specific identity by MoonID
     * @param moonID The MoonID of the identity to retrieve
     * @return The identity if found
     */
    suspend fun getIdentity(moonID: String): Result<Identity?> {
        return try {
            withContext(Dispatchers.IO) {
                // A missing moonID is not an error here; it yields Result.success(null), so
                // callers must check both the Result and the value.
                val entity = identityDao.getById(moonID)
                if (entity != null) {
                    val identity = Identity(
                        name = entity.name,
                        moonID = entity.moonID,
                        publicKey = entity.publicKey,
                        did = entity.did,
                        createdAt = java.util.Date(entity.createdAt),
                        lastUpdated = java.util.Date(entity.lastUpdated),
                        isActive = entity.isActive,
                        backupEnabled = entity.backupEnabled,
                        version = entity.version
                    )
                    Result.success(identity)
                } else {
                    Result.success(null)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting identity", e)
            Result.failure(e)
        }
    }

    /**
     * Get the currently active identity
     * @return Active identity or null if none exists
     */
    suspend fun getActiveIdentity(): Result<Identity?> {
        return try {
            withContext(Dispatchers.IO) {
                // Null means no row is flagged active, for example after the last identity is
                // deleted. It can also happen when every remaining identity was restored by
                // recoverIdentity, which never activates.
                val entity = identityDao.getActiveIdentity()
                if (entity != null) {
                    val identity = Identity(
                        name = entity.name,
                        moonID = entity.moonID,
                        publicKey = entity.publicKey,
                        did = entity.did,
                        createdAt = java.util.Date(entity.createdAt),
                        lastUpdated = java.util.Date(entity.lastUpdated),
                        isActive = entity.isActive,
                        backupEnabled = entity.backupEnabled,
                        version = entity.version
                    )
                    Result.success(identity)
                } else {
                    Result.success(null)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting active identity", e)
            Result.failure(e)
        }
    }

    /**
     * Get deleted identities (for recovery)
     * @return List of deleted identities
     */
    suspend fun getDeletedIdentities(): Result<List<Identity>> {
        return try {
            withContext(Dispatchers.IO) {
                // Deleted rows reuse the Identity type. createdAt is the original creation time
                // and lastUpdated carries the deletion time. isActive, backupEnabled and version
                // are fixed at false, false and 1 rather than read from the row.
                val entities = deletedIdentityDao.getAll()
                val identities = entities.map { entity ->
                    Identity(
                        name = entity.name,
                        moonID = entity.moonID,
                        publicKey = entity.publicKey,
                        did = entity.did,
                        createdAt = java.util.Date(entity.originalCreatedAt),
                        lastUpdated = java.util.Date(entity.deletedAt),
                        isActive = false,
                        backupEnabled = false,
                        version = 1
                    )
                }
                Result.success(identities)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting deleted identities", e)
            Result.failure(e)
        }
    }

    /**
     * Delete an identity (move to the deleted identities)
     * @param moonID The MoonID of the identity to delete
     * @param reason The reason for deletion
     * @return True if deletion was successful
     */
    suspend fun deleteIdentity(moonID: String, reason: String = "USER_DELETED"): Result<Boolean> {
        // An unknown moonID returns failure with NoSuchElementException. Otherwise the row is
        // copied to the deleted table and removed from the live table. A new active identity is
        // chosen if needed, and old recovery records are purged.
        return try {
            withContext(Dispatchers.IO) {
                val entity = identityDao.getById(moonID)
                if (entity == null) {
                    return@withContext Result.failure(NoSuchElementException("Identity not found: $moonID"))
                }

                // Read before the row is removed, because afterwards the flag is no longer
                // available from the live table.
                val wasActive = entity.isActive
                
                // Move to deleted identities
                val deletedEntity = DeletedIdentityEntity(
                    moonID = entity.moonID,
                    name = entity.name,
                    publicKey = entity.publicKey,
                    encryptedPrivateKey = entity.encryptedPrivateKey,
                    did = entity.did,
                    createdAt = entity.createdAt,
                    deletedAt = System.currentTimeMillis(),
                    originalCreatedAt = entity.createdAt,
                    deletionReason = reason,
                    canRecoverUntil = System.currentTimeMillis() + (RECOVERY_WINDOW_DAYS * 24 * 60 * 60 * 1000L)
                )
                
                // The copy is written before the live row is removed, so the encrypted private key
                // is held in at least one table at every step. A deletion at time t ms is
                // recoverable until t + 2,592,000,000 ms.
                deletedIdentityDao.insert(deletedEntity)
                identityDao.delete(entity)
                
                // If deleted identity was active, set a new active identity
                if (wasActive) {
                    // Runs after the delete, so the removed row cannot be picked again as the new
                    // active identity.
                    setNewActiveIdentity()
                }
                
                // Cleanup recovery records deleted more than RECOVERY_WINDOW_DAYS ago
                deletedIdentityDao.deleteExpired(System.currentTimeMillis() - (RECOVERY_WINDOW_DAYS * 24 * 60 * 60 * 1000L))
                
                // Broadcast data change
                broadcastDataChanged()
                
                Result.success(true)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting identity", e)
            Result.failure(e)
        }
    }

    /**
     * Recover a deleted identity
     * @param moonID The MoonID of the identity to recover
     * @return True if recovery was successful
     */
    suspend fun recoverIdentity(moonID: String): Result<Boolean> {
        return try {
            withContext(Dispatchers.IO) {
                // Recovery looks only in the deleted table. An identity that is still live, or one
                // already purged, gives NoSuchElementException.
                val deletedEntity = deletedIdentityDao.getById(moonID)
                if (deletedEntity == null) {
                    return@withContext Result.failure(NoSuchElementException("Deleted identity not found: $moonID"))
                }

                // Check if still within recovery window
                if (System.currentTimeMillis() > deletedEntity.canRecoverUntil) {
                    // Kalau expired, hapus permanen
                    deletedIdentityDao.delete(deletedEntity)
                    // The expired record is removed before returning. A second recovery attempt
                    // for the same moonID therefore fails with not-found rather than expired.
                    return@withContext Result.failure(Exception("Recovery window has expired"))
                }

                // Restore to identities table
                val entity = IdentityEntity(
                    moonID = deletedEntity.moonID,
                    name = deletedEntity.name,
                    publicKey = deletedEntity.publicKey,
                    encryptedPrivateKey = deletedEntity.encryptedPrivateKey,
                    encryptionVersion = ENCRYPTION_VERSION_V1,
                    iv = null,
                    did = deletedEntity.did,
                    createdAt = deletedEntity.originalCreatedAt,
                    lastUpdated = System.currentTimeMillis(),
                    version = 1,
                    isActive = false, // Don't auto-restore as active
                    backupEnabled = false
                )
                
                // The restored row gets a fresh lastUpdated, version 1, backupEnabled false and
                // isActive false, so recovery never changes which identity is active. It is
                // inserted before the deleted record is removed, so a failed insert leaves the
                // record still recoverable.
                identityDao.insert(entity)
                
                // Delete record from deleted identities
                deletedIdentityDao.delete(deletedEntity)
                
                // Broadcast data change
                broadcastDataChanged()
                
                Result.success(true)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error recovering identity", e)
            Result.failure(e)
        }
    }

    /**
     * Removes only from the deleted table, so a live identity must first go through
     * deleteIdentity. Unlike the other write operations, this one sends no DATA_CHANGED broadcast.
     */
    suspend fun permanentlyDeleteIdentity(moonID: String): Result<Boolean> {
        return try {
            withContext(Dispatchers.IO) {
                val deletedEntity = deletedIdentityDao.getById(moonID)
                if (deletedEntity == null) {
                    return@withContext Result.failure(NoSuchElementException("Deleted identity not found: $moonID"))
                }

                // Hapus permanen dari database
                deletedIdentityDao.delete(deletedEntity)

                Result.success(true)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error permanently deleting identity", e)
            Result.failure(e)
        }
    }

    /**
     * Set an identity as active
     * @param moonID The MoonID of the identity to activate
     * @return True if operation was successful
     */
    suspend fun setActiveIdentity(moonID: String): Result<Boolean> {
        // An unknown moonID fails before any flag is touched, so a bad id never leaves every
        // identity inactive. deactivateAll runs before activateById so that only the chosen row
        // ends up flagged.
        return try {
            withContext(Dispatchers.IO) {
                val entity = identityDao.getById(moonID)
                if (entity == null) {
                    return@withContext Result.failure(NoSuchElementException("Identity not found: $moonID"))
                }

                // Deactivate all identities
                identityDao.deactivateAll()
                
                // Activate the specified identity
                identityDao.activateById(moonID)
                
                // Update entity's lastUpdated timestamp; the copy must carry the new active flag,
                // or writing it back would undo activateById
                val updatedEntity = entity.copy(isActive = true, lastUpdated = System.currentTimeMillis())
                identityDao.update(updatedEntity)
                
                // Broadcast data change
                broadcastDataChanged()
                
                Result.success(true)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error setting active identity", e)
            Result.failure(e)
        }
    }

    /**
     * Get private key for an identity
     * @param moonID The MoonID of the identity
     * @return The decrypted private key
     */
    internal suspend fun getPrivateKey(moonID: String): Result<String> {
        return try {
            withContext(Dispatchers.IO) {
                // The decrypted key is returned as a plain String inside the Result. A decryption
                // failure arrives as Result.failure wrapping the SecurityException from
                // decryptPrivateKey.
                val entity = identityDao.getById(moonID)
                if (entity == null) {
                    return@withContext Result.failure(NoSuchElementException("Identity not found: $moonID"))
                }

                val privateKey = decryptPrivateKey(entity.encryptedPrivateKey, entity.encryptionVersion, entity.iv)
                Result.success(privateKey)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting private key", e)
            Result.failure(e)
        }
    }

    // ========== UTILITY METHODS ==========

    internal fun generateKeyPairWithRetry(maxAttempts: Int = MAX_RETRY_ATTEMPTS): Pair<String, String> {
        // Holds the most recent failure so it can be rethrown unchanged after the last attempt.
        var lastException: Exception? = null
        
        // Attempts are numbered from 0. With the default of 3, attempt 0 fails and sleeps 100 ms,
        // attempt 1 fails and sleeps 200 ms, and attempt 2 is the last, so at most 300 ms is spent
        // sleeping.
        for (attempt in 0 until maxAttempts) {
            try {
                return CryptoHelper.generateStrongKeyPair()
            } catch (e: Exception) {
                lastException = e
                // The final attempt skips the sleep since nothing follows it.
                if (attempt < maxAttempts - 1) {
                    // Exponential backoff
                    Thread.sleep((100 * Math.pow(2.0, attempt.toDouble())).toLong())
                }
            }
        }
        
        // The fallback message is reached only when maxAttempts is 0 or less. Any attempt that
        // actually runs either returns or sets lastException.
        throw lastException ?: Exception("Key generation failed after $maxAttempts attempts")
    }

    /**
     * Tries the plain name first, then name_1, name_2 and so on, and stops at the first candidate
     * that identityExists reports as free. Only ten candidates, name through name_9, are ever
     * checked. On the eleventh pass the counter reaches 11 and the exception is thrown before
     * name_10 is looked up.
     */
    internal suspend fun generateUniqueMoonID(name: String, publicKey: String): String {
        var attempts = 0
        var moonID: String
        
        do {
            val suffix = if (attempts > 0) "_$attempts" else ""
            moonID = MoonIDGenerator.generateMoonID(name + suffix, publicKey)
            
            if (++attempts > 10) {
                throw Exception("Failed to generate unique MoonID after 10 attempts")
            }
        } while (identityExists(moonID))
        
        return moonID
    }

    /**
     * Switches to Dispatchers.IO itself, so it can be called from any dispatcher. Inside
     * createIdentity it is already on IO, so the switch changes nothing.
     */
    private suspend fun identityExists(moonID: String): Boolean {
        return withContext(Dispatchers.IO) {
            identityDao.getById(moonID) != null
        }
    }

    /**
     * Thin wrapper: the DID depends only on the public key passed in, not on the identity's name.
     */
    internal fun generateDID(publicKey: String): String {
        return MoonIDGenerator.generateDID(publicKey)
    }

    /**
     * Carries the encrypted string together with the version and IV that createIdentity stores in
     * the entity's encryptionVersion and iv columns.
     */
    internal data class EncryptionResult(
        val encryptedData: String,
        val version: Int,
        val iv: ByteArray?
    )

    /**
     * Always reports ENCRYPTION_VERSION_V1 with a null IV. A failure from CryptoHelper.encryptData
     * is logged with its stack trace and rethrown as a SecurityException carrying only the
     * original message. createIdentity then turns that into Result.failure.
     */
    internal fun encryptPrivateKey(privateKey: String): EncryptionResult {
        try {
            val encryptedData = CryptoHelper.encryptData(privateKey, context)
            
            return EncryptionResult(
                encryptedData = encryptedData,
                version = ENCRYPTION_VERSION_V1,
                iv = null
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error encrypting private key", e)
            throw SecurityException("Failed to encrypt private key: ${e.message}")
        }
    }

    /**
     * Tries CryptoHelper.decryptData first, then CryptoHelper.decryptDataSecure on the same data
     * if the first one throws. Neither underlying exception reaches the caller; both are only
     * logged, and the caller receives a SecurityException with a fixed message.
     */
    private suspend fun decryptPrivateKey(encryptedData: String, version: Int, iv: ByteArray?): String {
        try {
            // Try software decryption via CryptoHelper first
            return CryptoHelper.decryptData(encryptedData, context)
        } catch (e: Exception) {
            Log.e(TAG, "Software decrypt failed", e)
            
            // Fall back to secure decrypt if software decrypt fails
            try {
                return CryptoHelper.decryptDataSecure(encryptedData, context)
            } catch (e2: Exception) {
                Log.e(TAG, "All decryption methods failed", e2)
                throw SecurityException("Cannot unlock private key.")
            }
        }
    }

    /**
     * Runs on the assembled entity just before insertion. The first failing require throws
     * IllegalArgumentException with its message, which createIdentity returns as Result.failure,
     * so nothing is written.
     */
    internal fun validateEntity(entity: IdentityEntity) {
        require(entity.moonID.isNotBlank()) { "MoonID cannot be blank" }
        require(entity.name.isNotBlank()) { "Name cannot be blank" }
        require(entity.publicKey.isNotBlank()) { "Public key cannot be blank" }
        require(entity.encryptedPrivateKey.isNotBlank()) { "Encrypted private key cannot be blank" }
        require(entity.did.isNotBlank()) { "DID cannot be blank" }
        require(entity.createdAt > 0) { "Created at must be positive" }
    }

    /**
     * Makes the same checks as validateEntity, applied to an IdentitySync. Here the plain
     * privateKey field is checked for blankness, where validateEntity checks the encrypted one.
     */
    internal fun validateIdentitySync(identitySync: IdentitySync) {
        require(identitySync.moonID.isNotBlank()) { "MoonID cannot be blank" }
        require(identitySync.name.isNotBlank()) { "Name cannot be blank" }
        require(identitySync.publicKey.isNotBlank()) { "Public key cannot be blank" }
        require(identitySync.privateKey.isNotBlank()) { "Private key cannot be blank" }
        require(identitySync.did.isNotBlank()) { "DID cannot be blank" }
        require(identitySync.createdAt > 0) { "Created at must be positive" }
    }

    /**
     * Picks whichever row identityDao.getAll returns first, so the choice follows the DAO's query
     * order. With no identities left it returns early, and no identity remains active.
     */
    private suspend fun setNewActiveIdentity() {
        withContext(Dispatchers.IO) {
            val identities = identityDao.getAll()
            if (identities.isEmpty()) return@withContext
            
            // Set first identity as active
            identityDao.deactivateAll()
            identityDao.activateById(identities.first().moonID)
        }
    }

    /**
     * Sends through LocalBroadcastManager, so only receivers registered in this app process hear
     * DATA_CHANGED. Errors are logged and swallowed, so a failed broadcast never turns a completed
     * write into a failed Result.
     */
    internal fun broadcastDataChanged() {
        try {
            val intent = Intent("com.norbetix.ecosystem.DATA_CHANGED")
            LocalBroadcastManager
                .getInstance(context)
                .sendBroadcast(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Error broadcasting data changed", e)
        }
    }
}
