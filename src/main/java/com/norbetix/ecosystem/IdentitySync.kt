/*
 * Holds one identity's name, moonID, key pair, did and creation time, plus active, version and
 * backup flags.
 */
package com.norbetix.ecosystem

data class IdentitySync(
    val name: String,
    val moonID: String,
    val publicKey: String,
    val privateKey: String,
    val did: String,
    val createdAt: Long,
    val isActive: Boolean = true,
    val version: Int = 1,
    val backupEnabled: Boolean = false
)
