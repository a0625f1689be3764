/*
 * Models an authentication outcome as a success carrying the ID and credential, an error with
 * message and code, or a data-free cancellation.
 */
package com.norbetix.moonid.sdk.models

import android.os.Bundle

/**
 * MoonIDAuthResult
 * 
 * Represents the result of an authentication operation.
 */
sealed class MoonIDAuthResult {
    data class Success(
        val moonID: String,
        val credential: MoonIDCredential,
        val rawData: Bundle = Bundle()
    ) : MoonIDAuthResult()

    /**
     * Without an explicit code, errorCode falls back to UNKNOWN_ERROR.
     */
    data class Error(
        val message: String,
        val errorCode: String = "UNKNOWN_ERROR"
    ) : MoonIDAuthResult()

    object Cancelled : MoonIDAuthResult()
}
