/*
 * Enumerates the biometric availability states that are distinguished, including UNKNOWN.
 */
package com.norbetix.ecosystem

enum class BiometricStatus {
    AVAILABLE, NOT_ENROLLED, NOT_AVAILABLE, NOT_SUPPORTED, UPDATE_REQUIRED, UNKNOWN
}
