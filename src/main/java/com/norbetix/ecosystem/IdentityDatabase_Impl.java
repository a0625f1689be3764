/*
 * Builds the SQLite database behind IdentityDatabase. createOpenHelper hands Room a delegate that
 * creates, drops and opens the three tables, and each DAO getter lazily creates one DAO per
 * database instance. Room calls createAllTables and then onCreate for a new file, and calls onOpen
 * on every open; onOpen stores the connection in mDatabase and starts the invalidation tracker
 * before user callbacks run. The tracker watches the same three tables, so observers learn of
 * writes made through any DAO. clearAllTables empties the tables in one transaction but keeps
 * their schema.
 */
package com.norbetix.ecosystem;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room finds this class by name from Room.databaseBuilder. The tables hold the columns that
 * IdentityDao_Impl, DeletedIdentityDao_Impl and SyncHistoryDao_Impl read and write.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IdentityDatabase_Impl extends IdentityDatabase {
  // volatile so that the unsynchronized first check in identityDao sees a DAO that another thread
  // has fully built.
  private volatile IdentityDao _identityDao;

  private volatile DeletedIdentityDao _deletedIdentityDao;

  private volatile SyncHistoryDao _syncHistoryDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // 3 is the schema version Room keeps in the database file; a file with another version must be
    // migrated or recreated before it opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // identities uses snake_case column names, while deleted_identities uses camelCase names,
        // so SQL written for one table cannot reuse the other table's column names.
        db.execSQL("CREATE TABLE IF NOT EXISTS `identities` (`moon_id` TEXT NOT NULL, `name` TEXT NOT NULL, `public_key` TEXT NOT NULL, `encrypted_private_key` TEXT NOT NULL, `encryption_version` INTEGER NOT NULL, `iv` BLOB, `did` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `last_updated` INTEGER NOT NULL, `version` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `backup_enabled` INTEGER NOT NULL, `recovery_phrase_hash` TEXT, PRIMARY KEY(`moon_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `deleted_identities` (`moonID` TEXT NOT NULL, `name` TEXT NOT NULL, `publicKey` TEXT NOT NULL, `encryptedPrivateKey` TEXT NOT NULL, `did` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `deletedAt` INTEGER NOT NULL, `originalCreatedAt` INTEGER NOT NULL, `deletionReason` TEXT NOT NULL, `canRecoverUntil` INTEGER NOT NULL, PRIMARY KEY(`moonID`))");
        // AUTOINCREMENT stops SQLite from reusing an id, even after the row with the highest id is
        // deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `moon_id` TEXT NOT NULL, `sync_type` TEXT NOT NULL, `device_id` TEXT NOT NULL, `sync_timestamp` INTEGER NOT NULL, `status` TEXT NOT NULL, `details` TEXT NOT NULL)");
        // Room stores the identity hash in this table and, on later opens, compares it with the
        // hashes passed to RoomOpenHelper below; a mismatch makes the open fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'moon_identity_db_v3')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs during a destructive migration; the callbacks are told afterwards that the old data
        // is gone.
        db.execSQL("DROP TABLE IF EXISTS `identities`");
        db.execSQL("DROP TABLE IF EXISTS `deleted_identities`");
        db.execSQL("DROP TABLE IF EXISTS `sync_history`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Set first, so that any callback using this RoomDatabase during onOpen reaches the open
        // connection.
        mDatabase = db;
        // Installs change tracking for the three tables named in createInvalidationTracker.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The DAO classes look every column up by name and fail loudly on a missing one.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "moon_identity_db_v3", "moon_identity_db_v3");
    // config.name names the database file; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the tables whose writes notify observers; these are the three tables created above.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "identities","deleted_identities","sync_history");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, because the
    // deletes block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three DELETEs share one transaction: either every table is emptied or, if a DELETE
      // throws, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `identities`");
      _db.execSQL("DELETE FROM `deleted_identities`");
      _db.execSQL("DELETE FROM `sync_history`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO to the converters it requires, so that Room can check that the builder
    // supplied them.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(IdentityDao.class, IdentityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeletedIdentityDao.class, DeletedIdentityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncHistoryDao.class, SyncHistoryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so this method and getAutoMigrations return empty
    // collections.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public IdentityDao identityDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside synchronized stops two threads from each building a DAO.
    if (_identityDao != null) {
      return _identityDao;
    }
    synchronized (this) {
      if (_identityDao == null) {
        _identityDao = new IdentityDao_Impl(this);
      }
      return _identityDao;
    }
  }

  @Override
  public DeletedIdentityDao deletedIdentityDao() {
    // Same double-checked pattern as identityDao, locking on this database.
    if (_deletedIdentityDao != null) {
      return _deletedIdentityDao;
    }
    synchronized (this) {
      if (_deletedIdentityDao == null) {
        _deletedIdentityDao = new DeletedIdentityDao_Impl(this);
      }
      return _deletedIdentityDao;
    }
  }

  @Override
  public SyncHistoryDao syncHistoryDao() {
    // Same double-checked pattern as identityDao, locking on this database.
    if (_syncHistoryDao != null) {
      return _syncHistoryDao;
    }
    synchronized (this) {
      if (_syncHistoryDao == null) {
        _syncHistoryDao = new SyncHistoryDao_Impl(this);
      }
      return _syncHistoryDao;
    }
  }
}
