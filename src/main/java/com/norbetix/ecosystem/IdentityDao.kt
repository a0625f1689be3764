/*
 * Room data-access interface for the identities table, keyed by moon_id. Both inserts overwrite an
 * existing row with the same key. Making one identity active takes two calls in order,
 * deactivateAll and then activateById, and getActiveIdentity returns one row with is_active = 1.
 */
package com.norbetix.ecosystem

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface IdentityDao {

    /**
     * REPLACE deletes any conflicting row and inserts the new one. The returned Long is the new
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(identity: IdentityEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(identities: List<IdentityEntity>): List<Long>

    /**
     * Matches by primary key and returns the number of changed rows, which is 0 when no row
     * matches.
     */
    @Update
    suspend fun update(identity: IdentityEntity): Int

    @Delete
    suspend fun delete(identity: IdentityEntity): Int

    /**
     * Returns 0 when no row has that moonID.
     */
    @Query("DELETE FROM identities WHERE moon_id = :moonID")
    suspend fun deleteById(moonID: String): Int

    @Query("SELECT * FROM identities WHERE moon_id = :moonID")
    suspend fun getById(moonID: String): IdentityEntity?

    @Query("SELECT * FROM identities ORDER BY created_at DESC")
    suspend fun getAll(): List<IdentityEntity>

    /**
     * There is no ORDER BY, so if several rows are active, which one is returned is not defined.
     */
    @Query("SELECT * FROM identities WHERE is_active = 1 LIMIT 1")
    suspend fun getActiveIdentity(): IdentityEntity?

    @Query("SELECT COUNT(*) FROM identities")
    suspend fun count(): Int

    @Query("UPDATE identities SET is_active = 0")
    suspend fun deactivateAll(): Int

    /**
     * Only this row is set; other rows stay active unless deactivateAll ran first.
     */
    @Query("UPDATE identities SET is_active = 1 WHERE moon_id = :moonID")
    suspend fun activateById(moonID: String): Int

    @Query("SELECT * FROM identities WHERE backup_enabled = 1")
    suspend fun getBackupEnabledIdentities(): List<IdentityEntity>

    @Query("SELECT * FROM identities WHERE moon_id IN (:moonIDs)")
    suspend fun getByIds(moonIDs: List<String>): List<IdentityEntity>

    /**
     * Newest first, at most limit rows.
     */
    @Query("SELECT * FROM identities ORDER BY created_at DESC LIMIT :limit")
    suspend fun getRecent(limit: Int): List<IdentityEntity>
}
