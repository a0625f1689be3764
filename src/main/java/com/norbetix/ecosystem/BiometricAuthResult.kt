/*
 * Closed set of biometric outcomes, where only Success carries AuthData and only Error carries a
 * message.
 */
package com.norbetix.ecosystem

sealed class BiometricAuthResult {
    data class Success(val authData: AuthData) : BiometricAuthResult()
    object Failed : BiometricAuthResult()
    object Cancelled : BiometricAuthResult()
    data class Error(val message: String) : BiometricAuthResult()
}
