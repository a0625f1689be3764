package com.norbetix.moonkeystore

import java.util.Date

/**
 * A single identity with its name, Moon ID, public key and DID. Serializable so that a screen can
 * keep it in its saved state.
 */
data class Identity(
    val name: String,
    val moonID: String,
    val publicKey: String,
    val did: String,
    val createdAt: Date = Date(),
    val lastUpdated: Date = Date(),
    val isActive: Boolean = true,
    val backupEnabled: Boolean = false,
    val version: Int = 1
) : java.io.Serializable
