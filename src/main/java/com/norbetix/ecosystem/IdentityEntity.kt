/*
 * Holds one identity record as an immutable value: keys, encryption details, identifier,
 * timestamps and flags for activity and backup.
 */
package com.norbetix.ecosystem

/**
 * lastUpdated takes the clock time at construction, and copy() keeps the existing value unless it
 * is passed.
 */
data class IdentityEntity(
    val moonID: String,
    val name: String,
    val publicKey: String,
    val encryptedPrivateKey: String,
    val encryptionVersion: Int = 1,
    val iv: ByteArray? = null,
    val did: String,
    val createdAt: Long,
    val lastUpdated: Long = System.currentTimeMillis(),
    val version: Int = 1,
    val isActive: Boolean = false,
    val backupEnabled: Boolean = false,
    val recoveryPhraseHash: String? = null
)
