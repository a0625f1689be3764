/*
 * Carries a login outcome and can verify its signature.
 */
package com.norbetix.ecosystem

data class LoginResult(
    val success: Boolean,
    val moonID: String = "",
    val publicKey: String = "",
    val name: String = "",
    val did: String = "",
    val signature: String = "",
    val challenge: String = "",
    val error: String? = null
) {
    /**
     * Shows "name (moonID)", or moonID alone when name is empty.
     */
    val userInfo: String
        get() = if (name.isNotEmpty()) "$name ($moonID)" else moonID

    /**
     * Checks "moonID:challenge" built from the argument, not the challenge field; an empty
     * signature or key returns false before CryptoHelper runs.
     */
    fun isSignatureValid(challenge: String): Boolean {
        return signature.isNotEmpty() && publicKey.isNotEmpty() &&
                CryptoHelper.verifySignature("$moonID:$challenge", signature, publicKey)
    }
}
