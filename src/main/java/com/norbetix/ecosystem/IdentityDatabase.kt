package com.norbetix.ecosystem

import android.content.Context
import android.util.Base64
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.util.Date

/**
 * A file at version 1 or 2 is upgraded through the migrations below. An older file at any version
 * without a migration path makes Room fail the open, because no destructive fallback is
 * configured.
 */
@Database(
    entities = [IdentityEntity::class, DeletedIdentityEntity::class, SyncHistoryEntity::class],
    version = 3,
    exportSchema = false
)
@TypeConverters(IdentityDatabase.Companion.Converters::class)
abstract class IdentityDatabase : RoomDatabase() {

    /**
     * Room supplies the implementations of these DAO getters.
     */
    abstract fun identityDao(): IdentityDao
    abstract fun deletedIdentityDao(): DeletedIdentityDao
    abstract fun syncHistoryDao(): SyncHistoryDao

    companion object {
        private const val TAG = "IdentityDatabase"
        private const val DATABASE_NAME = "moon_identity_db_prod"

        /**
         * Volatile so the unlocked read in getDatabase sees an instance published by another
         * thread.
         */
        @Volatile
        private var INSTANCE: IdentityDatabase? = null

        // Migration from version 1 to 2 (add deleted_identities table)
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            // Reads every table name, creates deleted_identities only if it is absent, and
            // commits. Any exception is logged and rethrown, so the open fails instead of
            // continuing on a half-built schema.
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.beginTransaction()
                    
                    // Check if deleted_identities table already exists
                    val cursor = database.query("SELECT name FROM sqlite_master WHERE type='table'")
                    val existingTables = mutableListOf<String>()
                    while (cursor.moveToNext()) {
                        existingTables.add(cursor.getString(0))
                    }
                    cursor.close()
                    
                    // Create table only if it doesn't exist
                    if (!existingTables.contains("deleted_identities")) {
                        // Room compares the schema after migration with DeletedIdentityEntity, so
                        // names, types and nullability here must agree with that entity.
                        database.execSQL("""
                        CREATE TABLE IF NOT EXISTS deleted_identities (
                            moon_id TEXT PRIMARY KEY NOT NULL,
                            name TEXT NOT NULL,
                            public_key TEXT NOT NULL,
                            encrypted_private_key TEXT NOT NULL,
                            did TEXT NOT NULL,
                            created_at INTEGER NOT NULL,
                            deleted_at INTEGER NOT NULL,
                            original_created_at INTEGER NOT NULL,
                            deletion_reason TEXT DEFAULT 'USER_DELETED',
                            can_recover_until INTEGER NOT NULL
                        )
                    """.trimIndent())
                    }
                    
                    database.setTransactionSuccessful()
                    Log.d(TAG, "Migration 1->2 successful")
                } catch (e: Exception) {
                    Log.e(TAG, "Migration 1->2 failed", e)
                    throw e
                } finally {
                    // Runs on both paths. Without setTransactionSuccessful, ending the transaction
                    // rolls back everything done since it began.
                    database.endTransaction()
                }
            }
        }

        // Migration from version 2 to 3 (sync_history table, indexes and new identity columns)
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            // Runs in this order: create sync_history if absent, add three indexes, add six
            // identities columns, and add a fourth index on last_updated right after that column
            // exists. Unlike table creation, a failure inside either helper is only logged, so the
            // migration still commits without that index or column.
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.beginTransaction()
                    
                    Log.d(TAG, "Starting migration 2->3")
                    
                    // 1. Check if sync_history table already exists (defensive)
                    val cursor = database.query("SELECT name FROM sqlite_master WHERE type='table'")
                    val existingTables = mutableListOf<String>()
                    while (cursor.moveToNext()) {
                        existingTables.add(cursor.getString(0))
                    }
                    cursor.close()
                    
                    // Create sync_history table only if it doesn't exist
                    if (!existingTables.contains("sync_history")) {
                        database.execSQL("""
                        CREATE TABLE IF NOT EXISTS sync_history (
                            id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                            moon_id TEXT NOT NULL,
                            sync_type TEXT NOT NULL,
                            device_id TEXT NOT NULL,
                            sync_timestamp INTEGER NOT NULL,
                            status TEXT NOT NULL,
                            details TEXT DEFAULT '{}'
                        )
                    """.trimIndent())
                        Log.d(TAG, "Created sync_history table")
                    }
                    
                    // 2. Create indexes safely (skipped if they already exist)
                    createIndexSafely(database, "idx_sync_history_timestamp", "sync_history", "sync_timestamp")
                    // Each index is skipped when an index of the same name already exists, so
                    // running the migration again does not fail on CREATE INDEX.
                    createIndexSafely(database, "idx_identities_created_at", "identities", "created_at")
                    createIndexSafely(database, "idx_deleted_identities_deleted_at", "deleted_identities", "deleted_at")
                    
                    // 3. Add columns to identities table (check if they exist first)
                    addColumnSafely(database, "identities", "encryption_version", "INTEGER DEFAULT 1")
                    addColumnSafely(database, "identities", "iv", "BLOB")
                    addColumnSafely(database, "identities", "last_updated", "INTEGER DEFAULT 0")
                    // Placed after the last_updated column is added, because an index on a column
                    // that does not exist yet would fail and only be logged.
                    createIndexSafely(database, "idx_identities_last_updated", "identities", "last_updated")
                    addColumnSafely(database, "identities", "version", "INTEGER DEFAULT 1")
                    
                    // 4. Add columns that might already exist
                    addColumnSafely(database, "identities", "backup_enabled", "INTEGER DEFAULT 0")
                    addColumnSafely(database, "identities", "recovery_phrase_hash", "TEXT")
                    
                    database.setTransactionSuccessful()
                    Log.d(TAG, "Migration 2->3 successful")
                } catch (e: Exception) {
                    Log.e(TAG, "Migration 2->3 failed", e)
                    throw e
                } finally {
                    database.endTransaction()
                }
            }
            
            // Safe index creation helper
            private fun createIndexSafely(
                db: SupportSQLiteDatabase, 
                indexName: String, 
                tableName: String, 
                columnName: String
            ) {
                // Any exception here is caught and logged as a warning, so the caller goes on
                // without this index.
                try {
                    val cursor = db.query("SELECT name FROM sqlite_master WHERE type='index' AND name='$indexName'")
                    // The query filters by name, so any row at all means the index exists.
                    val indexExists = cursor.count > 0
                    cursor.close()
                    
                    if (!indexExists) {
                        db.execSQL("CREATE INDEX $indexName ON $tableName($columnName)")
                        Log.d(TAG, "Created index: $indexName")
                    } else {
                        Log.d(TAG, "Index already exists: $indexName")
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to create index $indexName: ${e.message}")
                }
            }
            
            // Safe column addition helper
            private fun addColumnSafely(
                db: SupportSQLiteDatabase,
                tableName: String,
                columnName: String,
                columnType: String
            ) {
                try {
                    // Check if column exists using PRAGMA
                    val cursor = db.query("PRAGMA table_info($tableName)")
                    var columnExists = false
                    while (cursor.moveToNext()) {
                        val name = cursor.getString(cursor.getColumnIndex("name"))
                        if (name == columnName) {
                            columnExists = true
                            break
                        }
                    }
                    cursor.close()
                    
                    if (!columnExists) {
                        // Existing rows take the default. For example, encryption_version becomes
                        // 1 and last_updated becomes 0, while iv and recovery_phrase_hash stay
                        // null.
                        db.execSQL("ALTER TABLE $tableName ADD COLUMN $columnName $columnType")
                        Log.d(TAG, "Added column: $tableName.$columnName")
                    } else {
                        Log.d(TAG, "Column already exists: $tableName.$columnName")
                    }
                } catch (e: Exception) {
                    // A failure is swallowed like in createIndexSafely, so the migration continues
                    // without this column.
                    Log.w(TAG, "Failed to add column $tableName.$columnName: ${e.message}")
                }
            }
        }

        /**
         * Returns the existing instance without locking once it is set. The application context is
         * used so the shared instance does not hold an Activity.
         */
        fun getDatabase(context: Context): IdentityDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again inside the lock, so two first calls build only one database.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    IdentityDatabase::class.java,
                    DATABASE_NAME
                )
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                .build()
                INSTANCE = instance
                instance
            }
        }

        /**
         * Type converters for Room
         */
        class Converters {
            /**
             * A null timestamp maps to a null Date, and dateToTimestamp maps it back, giving epoch
             * milliseconds.
             */
            @TypeConverter
            fun fromTimestamp(value: Long?): Date? {
                return value?.let { Date(it) }
            }

            @TypeConverter
            fun dateToTimestamp(date: Date?): Long? {
                return date?.time
            }

            /**
             * NO_WRAP keeps the Base64 text on one line, and toByteArray decodes with the same
             * flag so the bytes round-trip. Text that is not valid Base64 makes decoding throw
             * IllegalArgumentException.
             */
            @TypeConverter
            fun fromByteArray(value: ByteArray?): String? {
                return value?.let { Base64.encodeToString(it, Base64.NO_WRAP) }
            }

            @TypeConverter
            fun toByteArray(value: String?): ByteArray? {
                return value?.let { Base64.decode(it, Base64.NO_WRAP) }
            }
        }
    }
}
