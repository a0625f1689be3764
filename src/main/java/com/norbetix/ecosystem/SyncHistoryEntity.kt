/*
 * Data record for one sync event, with defaults for id, timestamp and an empty JSON details
 * object.
 */
package com.norbetix.ecosystem

data class SyncHistoryEntity(
    val id: Long = 0,
    val moonID: String,
    val syncType: String,
    val deviceId: String,
    val syncTimestamp: Long = System.currentTimeMillis(),
    val status: String,
    val details: String = "{}"   // JSON string
)
