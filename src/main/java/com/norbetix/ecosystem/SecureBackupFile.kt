package com.norbetix.ecosystem

import com.google.gson.annotations.SerializedName

/**
 * The saved backup file, written as JSON with Gson. encryptedData is the compressed
 * CrossDeviceBackupData encrypted with the backup PIN; iv and salt (Base64) open it again, and
 * checksum (HMAC of encryptedData keyed with the salt) tells a damaged file from a wrong PIN.
 */
data class SecureBackupFile(
    @SerializedName("version") val version: String = "2.1",
    @SerializedName("encryptedData") val encryptedData: String,
    @SerializedName("iv") val iv: String,
    @SerializedName("salt") val salt: String,
    @SerializedName("checksum") val checksum: String,
    @SerializedName("metadata") val metadata: BackupMetadata,
    @SerializedName("compatibility") val compatibility: CompatibilityInfo = CompatibilityInfo(),
    @SerializedName("encryptionParams") val encryptionParams: EncryptionParams = EncryptionParams()
)
