/*
 * Plain value giving the available biometric methods, their strength and whether strong
 * authentication is available.
 */
package com.norbetix.ecosystem

data class BiometricSensorInfo(
    val availableMethods: List<String>,
    val strength: String,
    val isStrongAuthAvailable: Boolean
)
