/*
 * Summary of stored identity counts, the active identity and update time.
 */
package com.norbetix.ecosystem

data class IdentityStatistics(
    val totalIdentities: Int,
    val activeIdentity: String?,
    val backupEnabledCount: Int,
    val deletedCount: Int,
    val lastUpdated: Long
)
