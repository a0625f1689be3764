/*
 * Room access to deleted_identities, with every call suspending: rows are added, listed newest
 * deletion first, fetched by moonID, removed singly or by age, and counted.
 */
package com.norbetix.ecosystem

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DeletedIdentityDao {
    /**
     * A row with the same moonID replaces the old one; the returned Long is the rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(identity: DeletedIdentityEntity): Long
    
    @Query("SELECT * FROM deleted_identities ORDER BY deletedAt DESC")
    suspend fun getAll(): List<DeletedIdentityEntity>
    
    @Query("SELECT * FROM deleted_identities WHERE moonID = :moonID")
    suspend fun getById(moonID: String): DeletedIdentityEntity?
    
    @Delete
    suspend fun delete(identity: DeletedIdentityEntity): Int
    
    /**
     * Strict less-than, so a row deleted exactly at timestamp survives; returns the number of rows
     * removed.
     */
    @Query("DELETE FROM deleted_identities WHERE deletedAt < :timestamp")
    suspend fun deleteExpired(timestamp: Long): Int
    
    @Query("SELECT COUNT(*) FROM deleted_identities")
    suspend fun count(): Int
}
