/*
 * Room data access for the sync_history table: inserts rows, replacing any row with a conflicting
 * key, reads the newest rows by timestamp, and counts rows with a given type and status.
 */
package com.norbetix.ecosystem

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SyncHistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(sync: SyncHistoryEntity): Long

    @Query("SELECT * FROM sync_history ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecent(limit: Int = 50): List<SyncHistoryEntity>

    @Query("SELECT COUNT(*) FROM sync_history WHERE syncType = :syncType AND status = :status")
    suspend fun countByTypeAndStatus(syncType: String, status: String): Int
}
