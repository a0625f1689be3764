/*
 * Room row keyed by moonID for one deleted identity.
 */
package com.norbetix.ecosystem

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Both defaults read the clock separately; 30 days is 2,592,000,000 ms, past Int range, so the L
 * keeps the product Long.
 */
@Entity(tableName = "deleted_identities")
data class DeletedIdentityEntity(
    @PrimaryKey
    val moonID: String,
    val name: String,
    val publicKey: String,
    val encryptedPrivateKey: String,
    val did: String,
    val createdAt: Long,
    val deletedAt: Long = System.currentTimeMillis(),
    val originalCreatedAt: Long,
    val deletionReason: String = "USER_DELETED",
    val canRecoverUntil: Long = System.currentTimeMillis() + (30 * 24 * 60 * 60 * 1000L) // 30 days
)
