package com.norbetix.moonid.sdk.models

/**
 * MoonIDConfig
 * 
 * Configuration for MoonID SDK.
 */
data class MoonIDConfig(
    val appName: String,
    val appPackage: String,
    val appIcon: Int? = null,
    val enableBiometric: Boolean = false,
    val timeoutSeconds: Long = 300L,
    val debugMode: Boolean = false
)
