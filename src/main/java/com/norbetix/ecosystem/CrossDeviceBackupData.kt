package com.norbetix.ecosystem

import com.google.gson.annotations.SerializedName

/**
 * Backup data structure for cross-device format
 */
data class CrossDeviceBackupData(
    @SerializedName("identities") val identities: List<CrossDeviceIdentityBackup>,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("version") val version: String = "2.1",
    @SerializedName("checksum") val checksum: String,
    @SerializedName("salt") val salt: String,
    @SerializedName("keyDerivationParams") val keyDerivationParams: KeyDerivationParams = KeyDerivationParams()
)
