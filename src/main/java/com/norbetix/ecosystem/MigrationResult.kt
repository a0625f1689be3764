/*
 * Holds two counts, migrated and failed, returned together as one result.
 */
package com.norbetix.ecosystem

data class MigrationResult(
    val migrated: Int,
    val failed: Int
)
