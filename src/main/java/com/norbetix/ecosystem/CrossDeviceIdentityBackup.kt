/*
 * Gson-mapped backup of one identity, carrying its private key as a plain string, with encryption
 * version and key-derivation settings defaulted when omitted in Kotlin.
 */
package com.norbetix.ecosystem

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName repeats its property name, so the JSON keys stay fixed even if properties
 * are renamed or shrunk.
 */
data class CrossDeviceIdentityBackup(
    @SerializedName("moonID")
    val moonID: String,
    
    @SerializedName("name")
    val name: String,
    
    @SerializedName("publicKey")
    val publicKey: String,
    
    @SerializedName("privateKey")
    val privateKey: String,
    
    @SerializedName("did")
    val did: String,
    
    @SerializedName("createdAt")
    val createdAt: Long,
    
    @SerializedName("isActive")
    val isActive: Boolean,
    
    @SerializedName("backupEnabled")
    val backupEnabled: Boolean,
    
    @SerializedName("encryptionVersion")
    val encryptionVersion: String = "1.0",
    
    @SerializedName("keyDerivationParams")
    val keyDerivationParams: KeyDerivationParams = KeyDerivationParams()
)
