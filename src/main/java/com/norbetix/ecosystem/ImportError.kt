/*
 * Pairs a moonID with a message, as one entry in ImportResult's errors list.
 */
package com.norbetix.ecosystem

data class ImportError(
    val moonID: String,
    val message: String
)
