/*
 * Key derivation settings whose JSON keys are fixed by SerializedName; the defaults are
 * PBKDF2WithHmacSHA512 with 210000 iterations.
 */
package com.norbetix.ecosystem

import com.google.gson.annotations.SerializedName

data class KeyDerivationParams(
    @SerializedName("algorithm") val algorithm: String = "PBKDF2WithHmacSHA512",
    @SerializedName("iterations") val iterations: Int = 210000,
    @SerializedName("keyLength") val keyLength: Int = 256,
    @SerializedName("saltLength") val saltLength: Int = 32
)
