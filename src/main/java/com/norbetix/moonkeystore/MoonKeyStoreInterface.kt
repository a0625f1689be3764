package com.norbetix.moonkeystore

import android.content.Context

/**
 * Cryptographic contract for key generation, signing, data encryption
 * and security level reporting.
 */
interface MoonKeyStoreInterface {

    /* ====================== */
    /*  Key Management & Gen  */
    /* ====================== */

    /**
     * Generate a new key pair.
     */
    fun generateKeyPair(): Pair<String, String>

    /**
     * Generate a recovery phrase.
     * @param wordCount Number of words
     */
    fun generateRecoveryPhrase(wordCount: Int = 12): List<String>

    /* ====================== */
    /*  Digital Signatures    */
    /* ====================== */

    /**
     * Sign the provided data with the given private key.
     */
    fun signData(data: String, privateKey: String): String

    /**
     * Verify the digital signature for the provided data and public key.
     */
    fun verifySignature(data: String, signature: String, publicKey: String): Boolean

    /* ====================== */
    /*  Data Encryption       */
    /* ====================== */

    /**
     * Encrypt data for storage.
     */
    fun encryptData(data: String, context: Context): String

    /**
     * Decrypt previously encrypted data.
     */
    fun decryptData(encryptedData: String, context: Context): String

    /* ====================== */
    /*  Security Level        */
    /* ====================== */

    /**
     * Returns a string describing the security level.
     */
    fun getSecurityLevel(): String
}
