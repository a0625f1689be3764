/*
 * Tallies imported, updated and failed counts beside a list of ImportError entries.
 */
package com.norbetix.ecosystem

data class ImportResult(
    val imported: Int,
    val updated: Int,
    val failed: Int,
    val errors: List<ImportError>
)
