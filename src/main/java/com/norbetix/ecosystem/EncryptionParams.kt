/*
 * Gson-mapped cipher settings whose defaults describe AES-GCM with a 256-bit key, 12-byte IV and
 * 128-bit tag.
 */
package com.norbetix.ecosystem

import com.google.gson.annotations.SerializedName

data class EncryptionParams(
    @SerializedName("algorithm")
    val algorithm: String = "AES/GCM/NoPadding",
    
    @SerializedName("keyLength")
    val keyLength: Int = 256,
    
    @SerializedName("ivLength")
    val ivLength: Int = 12,
    
    @SerializedName("tagLength")
    val tagLength: Int = 128
)
