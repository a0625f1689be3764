package com.norbetix.ecosystem

import com.google.gson.annotations.SerializedName

/**
 * Compatibility information
 */
data class CompatibilityInfo(
    @SerializedName("minAndroidVersion") val minAndroidVersion: Int = 21,
    @SerializedName("maxAndroidVersion") val maxAndroidVersion: Int = 33,
    @SerializedName("requiresBiometrics") val requiresBiometrics: Boolean = false,
    @SerializedName("requiresDeviceLock") val requiresDeviceLock: Boolean = true,
    @SerializedName("hardwareBacked") val hardwareBacked: Boolean = false,
    @SerializedName("supportedKeyTypes") val supportedKeyTypes: List<String> = listOf(
        "SOFTWARE_AES_256",
        "SOFTWARE_RSA_4096"
    )
)
