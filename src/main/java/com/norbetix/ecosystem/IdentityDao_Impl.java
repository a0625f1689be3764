/*
 * Stores and reads IdentityEntity records in the `identities` table of a RoomDatabase, mapping
 * each entity to thirteen columns and back. Every write runs through CoroutinesRoom.execute with
 * its transaction flag set and inside beginTransaction, setTransactionSuccessful and
 * endTransaction, so an exception before the success mark rolls the change back. Every read passes
 * false for that flag, creates a cancellation signal, and builds entities from a Cursor whose
 * column indexes are looked up once by name. The statement objects built in the constructor are
 * shared by all calls: each SharedSQLiteStatement is acquired, bound, run and released, and each
 * pooled RoomSQLiteQuery is released once its cursor is closed. Seen from Java, every suspending
 * method takes a Kotlin Continuation and returns Object, which is either the finished result or
 * the coroutine suspension marker.
 */
package com.norbetix.ecosystem;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * All fields are final and assigned once in the constructor, so one instance serves every call,
 * and the per-call state lives only in locals and in statements acquired for that call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IdentityDao_Impl implements IdentityDao {
  // Database that owns the connection, the transactions and the query executors used by every
  // method below.
  private final RoomDatabase __db;

  // Insert that replaces a conflicting row; only insert() uses it.
  private final EntityInsertionAdapter<IdentityEntity> __insertionAdapterOfIdentityEntity;

  // Insert that skips a conflicting row; only insertAll() uses it, so single and bulk inserts
  // handle an existing key in different ways.
  private final EntityInsertionAdapter<IdentityEntity> __insertionAdapterOfIdentityEntity_1;

  // Deletes by the moon_id of the given entity; no other field of the entity takes part in the
  // match.
  private final EntityDeletionOrUpdateAdapter<IdentityEntity> __deletionAdapterOfIdentityEntity;

  // Rewrites all thirteen columns of the row whose moon_id matches the entity.
  private final EntityDeletionOrUpdateAdapter<IdentityEntity> __updateAdapterOfIdentityEntity;

  // Statement behind deleteById; it is reused between calls, so it must be released after each
  // use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Statement behind deactivateAll; it takes no parameters.
  private final SharedSQLiteStatement __preparedStmtOfDeactivateAll;

  // Statement behind activateById; it sets the flag on one moon_id and leaves every other row as
  // it is.
  private final SharedSQLiteStatement __preparedStmtOfActivateById;

  // Builds every adapter and shared statement up front from the same database; none of them runs
  // SQL until a DAO method uses it.
  public IdentityDao_Impl(@NonNull final RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfIdentityEntity = new EntityInsertionAdapter<IdentityEntity>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a row whose key conflicts with the new one is removed and the new row
        // is written in its place, so insert() overwrites an existing identity instead of failing.
        return "INSERT OR REPLACE INTO `identities` (`moon_id`,`name`,`public_key`,`encrypted_private_key`,`encryption_version`,`iv`,`did`,`created_at`,`last_updated`,`version`,`is_active`,`backup_enabled`,`recovery_phrase_hash`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final IdentityEntity entity) {
        // Parameter positions are 1-based and must follow the column order in createQuery: moon_id
        // is 1, recovery_phrase_hash is 13.
        statement.bindString(1, entity.getMoonID());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getPublicKey());
        statement.bindString(4, entity.getEncryptedPrivateKey());
        // The int encryption version widens to a long, because SQLite binding has only a long
        // variant for integers.
        statement.bindLong(5, entity.getEncryptionVersion());
        // iv may be null; bindBlob does not accept a null array, so a null iv goes through
        // bindNull and is stored as SQL NULL.
        if (entity.getIv() == null) {
          statement.bindNull(6);
        } else {
          statement.bindBlob(6, entity.getIv());
        }
        // did, like the four string columns above it, is bound with bindString and so has no null
        // branch, unlike iv and recovery_phrase_hash.
        statement.bindString(7, entity.getDid());
        statement.bindLong(8, entity.getCreatedAt());
        statement.bindLong(9, entity.getLastUpdated());
        statement.bindLong(10, entity.getVersion());
        // Booleans are stored as integers, true as 1 and false as 0; the readers below turn any
        // non-zero value back into true.
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(11, _tmp);
        final int _tmp_1 = entity.getBackupEnabled() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
        // The recovery phrase hash is the only nullable text column, so it alone among the strings
        // gets a null branch.
        if (entity.getRecoveryPhraseHash() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getRecoveryPhraseHash());
        }
      }
    };
    this.__insertionAdapterOfIdentityEntity_1 = new EntityInsertionAdapter<IdentityEntity>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR IGNORE, an entity whose key already exists is skipped, and the existing row is
        // kept unchanged.
        return "INSERT OR IGNORE INTO `identities` (`moon_id`,`name`,`public_key`,`encrypted_private_key`,`encryption_version`,`iv`,`did`,`created_at`,`last_updated`,`version`,`is_active`,`backup_enabled`,`recovery_phrase_hash`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // This binding must match the REPLACE adapter above position for position; a column added to
      // one has to be added to both.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final IdentityEntity entity) {
        statement.bindString(1, entity.getMoonID());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getPublicKey());
        statement.bindString(4, entity.getEncryptedPrivateKey());
        statement.bindLong(5, entity.getEncryptionVersion());
        if (entity.getIv() == null) {
          statement.bindNull(6);
        } else {
          statement.bindBlob(6, entity.getIv());
        }
        statement.bindString(7, entity.getDid());
        statement.bindLong(8, entity.getCreatedAt());
        statement.bindLong(9, entity.getLastUpdated());
        statement.bindLong(10, entity.getVersion());
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(11, _tmp);
        final int _tmp_1 = entity.getBackupEnabled() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
        if (entity.getRecoveryPhraseHash() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getRecoveryPhraseHash());
        }
      }
    };
    // Row matching uses the key column only, so an entity whose other fields are stale still
    // deletes the stored row.
    this.__deletionAdapterOfIdentityEntity = new EntityDeletionOrUpdateAdapter<IdentityEntity>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The single placeholder takes the entity's moon_id; handle() returns how many rows the
        // statement removed.
        return "DELETE FROM `identities` WHERE `moon_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final IdentityEntity entity) {
        statement.bindString(1, entity.getMoonID());
      }
    };
    this.__updateAdapterOfIdentityEntity = new EntityDeletionOrUpdateAdapter<IdentityEntity>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation throw, and the caller's transaction then rolls
        // back. The SET list includes moon_id, but the WHERE clause uses the same value, so this
        // path cannot move a row to a new key.
        return "UPDATE OR ABORT `identities` SET `moon_id` = ?,`name` = ?,`public_key` = ?,`encrypted_private_key` = ?,`encryption_version` = ?,`iv` = ?,`did` = ?,`created_at` = ?,`last_updated` = ?,`version` = ?,`is_active` = ?,`backup_enabled` = ?,`recovery_phrase_hash` = ? WHERE `moon_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final IdentityEntity entity) {
        // Positions 1 to 13 fill the SET list in the same order as the insert adapters.
        statement.bindString(1, entity.getMoonID());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getPublicKey());
        statement.bindString(4, entity.getEncryptedPrivateKey());
        statement.bindLong(5, entity.getEncryptionVersion());
        if (entity.getIv() == null) {
          statement.bindNull(6);
        } else {
          statement.bindBlob(6, entity.getIv());
        }
        statement.bindString(7, entity.getDid());
        statement.bindLong(8, entity.getCreatedAt());
        statement.bindLong(9, entity.getLastUpdated());
        statement.bindLong(10, entity.getVersion());
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(11, _tmp);
        final int _tmp_1 = entity.getBackupEnabled() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
        if (entity.getRecoveryPhraseHash() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getRecoveryPhraseHash());
        }
        // Position 14 is the WHERE key. Because it is the entity's own moon_id, an entity with no
        // stored row matches nothing, and handle() returns 0 instead of inserting it.
        statement.bindString(14, entity.getMoonID());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // Same effect as the deletion adapter, but takes a bare id, so callers need no loaded
        // entity to delete a row.
        final String _query = "DELETE FROM identities WHERE moon_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeactivateAll = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // The is_active = 1 filter means only rows that were active are touched, so the returned
        // count is the number of identities that were active: 1 if one was, 0 if none was.
        final String _query = "UPDATE identities SET is_active = 0 WHERE is_active = 1";
        return _query;
      }
    };
    this.__preparedStmtOfActivateById = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // Does not clear the flag on other rows; deactivateAll does that, and each of the two
        // methods commits in its own transaction.
        final String _query = "UPDATE identities SET is_active = 1 WHERE moon_id = ?";
        return _query;
      }
    };
  }

  // Returns the SQLite rowid of the written row; because of OR REPLACE, an existing moon_id is
  // overwritten and not reported as an error.
  @Override
  public Object insert(@NonNull final IdentityEntity identity,
      @NonNull final Continuation<? super Long> $completion) {
    // The true flag tells Room that the callable runs a transaction, so Room runs it on its
    // transaction executor and the coroutine suspends until it finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The explicit transaction makes setTransactionSuccessful the commit point. If
        // insertAndReturnId throws, endTransaction in the finally block rolls back, and the
        // exception reaches the caller through the continuation.
        __db.beginTransaction();
        try {
          // With REPLACE, the id is that of the newly written row, even when an older row with the
          // same key was removed first.
          final Long _result = __insertionAdapterOfIdentityEntity.insertAndReturnId(identity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns one id per input entity, in input order. An entity skipped by OR IGNORE gets -1, so
  // for three entities where the second already exists the result is [id1, -1, id3].
  @Override
  public Object insertAll(@NonNull final List<IdentityEntity> identities,
      @NonNull final Continuation<? super List<Long>> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        // All entities go in under one transaction: an exception on any of them undoes the rows
        // already inserted in this call, while an ignored conflict is not an exception.
        __db.beginTransaction();
        try {
          // Uses the IGNORE adapter, unlike insert(); an existing identity in the batch is never
          // overwritten here.
          final List<Long> _result = __insertionAdapterOfIdentityEntity_1.insertAndReturnIdsList(identities);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the number of rows removed: 0 when no row has the entity's moon_id.
  @Override
  public Object delete(@NonNull final IdentityEntity identity,
      @NonNull final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The counter starts at zero and gets the count from the single handle call, so the result
        // is that count unchanged.
        int _total = 0;
        __db.beginTransaction();
        try {
          // handle binds the entity's moon_id and runs the DELETE; the transaction around it
          // commits only when the call returns normally.
          _total += __deletionAdapterOfIdentityEntity.handle(identity);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the number of rows changed; 0 means no stored row had that moon_id, and nothing is
  // written.
  @Override
  public Object update(@NonNull final IdentityEntity identity,
      @NonNull final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // A constraint failure under OR ABORT throws here, before the success mark, so
          // endTransaction rolls back and the exception reaches the caller.
          _total += __updateAdapterOfIdentityEntity.handle(identity);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the number of rows deleted for the id: 0 when the id is unknown.
  @Override
  public Object deleteById(@NonNull final String moonID,
      @NonNull final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The shared statement is acquired before the transaction and released in the outer
        // finally, so it goes back for reuse even when beginTransaction or the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        // Bind indexes start at 1; this statement has a single parameter.
        int _argIndex = 1;
        _stmt.bindString(_argIndex, moonID);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the count of rows the DELETE removed, which becomes the
            // method's result.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing returns the statement for reuse by later calls; it must not be used by this
          // call after this point.
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Clears the active flag on every active row at once and returns how many rows changed.
  @Override
  public Object deactivateAll(@NonNull final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // No bind step is needed because the statement has no placeholders.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeactivateAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // The count comes from rows matched by is_active = 1, so rows already at 0 are not
            // counted.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeactivateAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns 1 when a row with that moon_id exists, whether or not it was already active, and 0
  // when none does.
  @Override
  public Object activateById(@NonNull final String moonID,
      @NonNull final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfActivateById.acquire();
        int _argIndex = 1;
        // The id is bound before the transaction starts; the acquire, bind, transaction and
        // release order matches deleteById.
        _stmt.bindString(_argIndex, moonID);
        try {
          __db.beginTransaction();
          try {
            // SQLite counts a row matched by the WHERE clause as changed even when is_active was
            // already 1, so calling twice returns 1 both times.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfActivateById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns every identity, newest created_at first; an empty table gives an empty list, never
  // null.
  @Override
  public Object getAll(
      @NonNull final Continuation<? super List<IdentityEntity>> $completion) {
    final String _sql = "SELECT * FROM identities ORDER BY created_at DESC";
    // Zero arguments, since the SQL has no placeholders; the pooled query is released in the
    // finally block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets the read be cancelled together with the calling coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the read without a transaction, on Room's query executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<IdentityEntity>>() {
      @Override
      @NonNull
      public List<IdentityEntity> call() throws Exception {
        // The cursor must be closed on every path, which the finally block below does even if
        // mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved once by name before the loop; a missing column throws here
          // and not midway through the rows.
          final int _cursorIndexOfMoonID = CursorUtil.getColumnIndexOrThrow(_cursor, "moon_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "public_key");
          final int _cursorIndexOfEncryptedPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_private_key");
          final int _cursorIndexOfEncryptionVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "encryption_version");
          final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfBackupEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backup_enabled");
          final int _cursorIndexOfRecoveryPhraseHash = CursorUtil.getColumnIndexOrThrow(_cursor, "recovery_phrase_hash");
          // The list is sized from the cursor's row count, so it does not grow while it is filled.
          final List<IdentityEntity> _result = new ArrayList<IdentityEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row once and does not
          // run at all on an empty result.
          while (_cursor.moveToNext()) {
            final IdentityEntity _item;
            final String _tmpMoonID;
            _tmpMoonID = _cursor.getString(_cursorIndexOfMoonID);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPublicKey;
            _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
            final String _tmpEncryptedPrivateKey;
            _tmpEncryptedPrivateKey = _cursor.getString(_cursorIndexOfEncryptedPrivateKey);
            final int _tmpEncryptionVersion;
            _tmpEncryptionVersion = _cursor.getInt(_cursorIndexOfEncryptionVersion);
            final byte[] _tmpIv;
            // The null check keeps a stored NULL iv as null, distinct from an empty byte array.
            if (_cursor.isNull(_cursorIndexOfIv)) {
              _tmpIv = null;
            } else {
              _tmpIv = _cursor.getBlob(_cursorIndexOfIv);
            }
            final String _tmpDid;
            _tmpDid = _cursor.getString(_cursorIndexOfDid);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            // Any non-zero integer reads as true, so a stored 2 would map to true just like 1.
            _tmpIsActive = _tmp != 0;
            final boolean _tmpBackupEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBackupEnabled);
            _tmpBackupEnabled = _tmp_1 != 0;
            final String _tmpRecoveryPhraseHash;
            // A NULL recovery hash stays null in the entity instead of becoming an empty string.
            if (_cursor.isNull(_cursorIndexOfRecoveryPhraseHash)) {
              _tmpRecoveryPhraseHash = null;
            } else {
              _tmpRecoveryPhraseHash = _cursor.getString(_cursorIndexOfRecoveryPhraseHash);
            }
            // Argument order must match IdentityEntity's constructor; two adjacent String or long
            // arguments in the wrong order would still compile but swap fields.
            _item = new IdentityEntity(_tmpMoonID,_tmpName,_tmpPublicKey,_tmpEncryptedPrivateKey,_tmpEncryptionVersion,_tmpIv,_tmpDid,_tmpCreatedAt,_tmpLastUpdated,_tmpVersion,_tmpIsActive,_tmpBackupEnabled,_tmpRecoveryPhraseHash);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and then releasing the query frees the resources of both, whether
          // mapping succeeded or threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the identity with the given moon_id, or null when none exists.
  @Override
  public Object getById(@NonNull final String moonID,
      @NonNull final Continuation<? super IdentityEntity> $completion) {
    final String _sql = "SELECT * FROM identities WHERE moon_id = ?";
    // Acquired with room for one argument, matching the single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound before execute, so the callable only runs the query.
    _statement.bindString(_argIndex, moonID);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<IdentityEntity>() {
      @Override
      @Nullable
      public IdentityEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMoonID = CursorUtil.getColumnIndexOrThrow(_cursor, "moon_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "public_key");
          final int _cursorIndexOfEncryptedPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_private_key");
          final int _cursorIndexOfEncryptionVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "encryption_version");
          final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfBackupEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backup_enabled");
          final int _cursorIndexOfRecoveryPhraseHash = CursorUtil.getColumnIndexOrThrow(_cursor, "recovery_phrase_hash");
          final IdentityEntity _result;
          // Only the first row is read; moveToFirst returning false on an empty result leads to
          // the null branch.
          if (_cursor.moveToFirst()) {
            final String _tmpMoonID;
            _tmpMoonID = _cursor.getString(_cursorIndexOfMoonID);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPublicKey;
            _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
            final String _tmpEncryptedPrivateKey;
            _tmpEncryptedPrivateKey = _cursor.getString(_cursorIndexOfEncryptedPrivateKey);
            final int _tmpEncryptionVersion;
            _tmpEncryptionVersion = _cursor.getInt(_cursorIndexOfEncryptionVersion);
            final byte[] _tmpIv;
            if (_cursor.isNull(_cursorIndexOfIv)) {
              _tmpIv = null;
            } else {
              _tmpIv = _cursor.getBlob(_cursorIndexOfIv);
            }
            final String _tmpDid;
            _tmpDid = _cursor.getString(_cursorIndexOfDid);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            final boolean _tmpBackupEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBackupEnabled);
            _tmpBackupEnabled = _tmp_1 != 0;
            final String _tmpRecoveryPhraseHash;
            if (_cursor.isNull(_cursorIndexOfRecoveryPhraseHash)) {
              _tmpRecoveryPhraseHash = null;
            } else {
              _tmpRecoveryPhraseHash = _cursor.getString(_cursorIndexOfRecoveryPhraseHash);
            }
            _result = new IdentityEntity(_tmpMoonID,_tmpName,_tmpPublicKey,_tmpEncryptedPrivateKey,_tmpEncryptionVersion,_tmpIv,_tmpDid,_tmpCreatedAt,_tmpLastUpdated,_tmpVersion,_tmpIsActive,_tmpBackupEnabled,_tmpRecoveryPhraseHash);
          } else {
            // No stored identity has this id, so the caller receives null and not an exception.
            _result = null;
          }
          return _result;
        } finally {
          // Same cleanup order as getAll: cursor first, then the pooled query.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one identity whose is_active is 1, or null when none is active.
  @Override
  public Object getActiveIdentity(
      @NonNull final Continuation<? super IdentityEntity> $completion) {
    // LIMIT 1 with no ORDER BY means that, if several rows are active at once, SQL leaves open
    // which of them is returned.
    final String _sql = "SELECT * FROM identities WHERE is_active = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<IdentityEntity>() {
      @Override
      @Nullable
      public IdentityEntity call() throws Exception {
        // Read outside a transaction, like every query method in this class.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMoonID = CursorUtil.getColumnIndexOrThrow(_cursor, "moon_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "public_key");
          final int _cursorIndexOfEncryptedPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_private_key");
          final int _cursorIndexOfEncryptionVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "encryption_version");
          final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfBackupEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backup_enabled");
          final int _cursorIndexOfRecoveryPhraseHash = CursorUtil.getColumnIndexOrThrow(_cursor, "recovery_phrase_hash");
          final IdentityEntity _result;
          // moveToFirst is false only when no row is active, and that gives the null result.
          if (_cursor.moveToFirst()) {
            final String _tmpMoonID;
            _tmpMoonID = _cursor.getString(_cursorIndexOfMoonID);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPublicKey;
            _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
            final String _tmpEncryptedPrivateKey;
            _tmpEncryptedPrivateKey = _cursor.getString(_cursorIndexOfEncryptedPrivateKey);
            final int _tmpEncryptionVersion;
            _tmpEncryptionVersion = _cursor.getInt(_cursorIndexOfEncryptionVersion);
            final byte[] _tmpIv;
            if (_cursor.isNull(_cursorIndexOfIv)) {
              _tmpIv = null;
            } else {
              _tmpIv = _cursor.getBlob(_cursorIndexOfIv);
            }
            final String _tmpDid;
            _tmpDid = _cursor.getString(_cursorIndexOfDid);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            // This flag is true by construction, given the WHERE clause, but it is still read from
            // the row like every other column.
            _tmpIsActive = _tmp != 0;
            final boolean _tmpBackupEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBackupEnabled);
            _tmpBackupEnabled = _tmp_1 != 0;
            final String _tmpRecoveryPhraseHash;
            if (_cursor.isNull(_cursorIndexOfRecoveryPhraseHash)) {
              _tmpRecoveryPhraseHash = null;
            } else {
              _tmpRecoveryPhraseHash = _cursor.getString(_cursorIndexOfRecoveryPhraseHash);
            }
            _result = new IdentityEntity(_tmpMoonID,_tmpName,_tmpPublicKey,_tmpEncryptedPrivateKey,_tmpEncryptionVersion,_tmpIv,_tmpDid,_tmpCreatedAt,_tmpLastUpdated,_tmpVersion,_tmpIsActive,_tmpBackupEnabled,_tmpRecoveryPhraseHash);
          } else {
            // The null result tells callers that no identity is active.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns how many rows the table holds: 0 for an empty table.
  @Override
  public Object count(@NonNull final Continuation<? super Integer> $completion) {
    // COUNT(*) always yields exactly one row, even on an empty table, where its value is 0.
    final String _sql = "SELECT COUNT(*) FROM identities";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The else branch supplies 0 in case the cursor has no row, so the method never returns
          // null.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // Column 0 is the only column of the result, the count itself.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the identities whose moon_id is in the given list; ids with no stored row are left
  // out, and no placeholder entity stands for them.
  @Override
  public Object getByIds(@NonNull final List<String> moonIDs,
      @NonNull final Continuation<? super List<IdentityEntity>> $completion) {
    // The SQL is built per call because the number of placeholders depends on the list size.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM identities WHERE moon_id IN (");
    final int _inputSize = moonIDs.size();
    // One placeholder per id: for three ids the clause becomes IN (?,?,?). An empty list gives IN
    // (), which SQLite accepts and which matches no row, so the result is an empty list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, so the pooled query has one slot for each
    // placeholder.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in list order starting at 1. A duplicate id takes its own slot but still
    // matches its row only once, so the result has no repeated entities.
    for (String _item : moonIDs) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The list returned follows the order of SQLite's results, not the order of the given ids,
    // since the query has no ORDER BY.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<IdentityEntity>>() {
      @Override
      @NonNull
      public List<IdentityEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMoonID = CursorUtil.getColumnIndexOrThrow(_cursor, "moon_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "public_key");
          final int _cursorIndexOfEncryptedPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_private_key");
          final int _cursorIndexOfEncryptionVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "encryption_version");
          final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfBackupEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backup_enabled");
          final int _cursorIndexOfRecoveryPhraseHash = CursorUtil.getColumnIndexOrThrow(_cursor, "recovery_phrase_hash");
          final List<IdentityEntity> _result = new ArrayList<IdentityEntity>(_cursor.getCount());
          // Each row in the result becomes one entity, so the list is never longer than the number
          // of distinct ids that exist.
          while (_cursor.moveToNext()) {
            final IdentityEntity _item_1;
            final String _tmpMoonID;
            _tmpMoonID = _cursor.getString(_cursorIndexOfMoonID);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPublicKey;
            _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
            final String _tmpEncryptedPrivateKey;
            _tmpEncryptedPrivateKey = _cursor.getString(_cursorIndexOfEncryptedPrivateKey);
            final int _tmpEncryptionVersion;
            _tmpEncryptionVersion = _cursor.getInt(_cursorIndexOfEncryptionVersion);
            final byte[] _tmpIv;
            if (_cursor.isNull(_cursorIndexOfIv)) {
              _tmpIv = null;
            } else {
              _tmpIv = _cursor.getBlob(_cursorIndexOfIv);
            }
            final String _tmpDid;
            _tmpDid = _cursor.getString(_cursorIndexOfDid);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            final boolean _tmpBackupEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBackupEnabled);
            _tmpBackupEnabled = _tmp_1 != 0;
            final String _tmpRecoveryPhraseHash;
            if (_cursor.isNull(_cursorIndexOfRecoveryPhraseHash)) {
              _tmpRecoveryPhraseHash = null;
            } else {
              _tmpRecoveryPhraseHash = _cursor.getString(_cursorIndexOfRecoveryPhraseHash);
            }
            // The entity is added whatever its flags, since the query filters only on moon_id.
            _item_1 = new IdentityEntity(_tmpMoonID,_tmpName,_tmpPublicKey,_tmpEncryptedPrivateKey,_tmpEncryptionVersion,_tmpIv,_tmpDid,_tmpCreatedAt,_tmpLastUpdated,_tmpVersion,_tmpIsActive,_tmpBackupEnabled,_tmpRecoveryPhraseHash);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query object, with its bound ids, goes back to the pool here and must not be
          // reused after this.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every identity whose backup_enabled is 1, in an order SQL leaves open, since no ORDER
  // BY is given.
  @Override
  public Object getBackupEnabledIdentities(
      @NonNull final Continuation<? super List<IdentityEntity>> $completion) {
    // Matches the 1 the adapters store for true; a row holding another non-zero value would read
    // as true through the mapping below, yet not match this filter.
    final String _sql = "SELECT * FROM identities WHERE backup_enabled = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<IdentityEntity>>() {
      @Override
      @NonNull
      public List<IdentityEntity> call() throws Exception {
        // Uses the same cursor mapping as getAll, so a change to the columns has to be made in
        // every query method.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMoonID = CursorUtil.getColumnIndexOrThrow(_cursor, "moon_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "public_key");
          final int _cursorIndexOfEncryptedPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_private_key");
          final int _cursorIndexOfEncryptionVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "encryption_version");
          final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfBackupEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backup_enabled");
          final int _cursorIndexOfRecoveryPhraseHash = CursorUtil.getColumnIndexOrThrow(_cursor, "recovery_phrase_hash");
          final List<IdentityEntity> _result = new ArrayList<IdentityEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final IdentityEntity _item;
            final String _tmpMoonID;
            _tmpMoonID = _cursor.getString(_cursorIndexOfMoonID);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPublicKey;
            _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
            final String _tmpEncryptedPrivateKey;
            _tmpEncryptedPrivateKey = _cursor.getString(_cursorIndexOfEncryptedPrivateKey);
            final int _tmpEncryptionVersion;
            _tmpEncryptionVersion = _cursor.getInt(_cursorIndexOfEncryptionVersion);
            final byte[] _tmpIv;
            if (_cursor.isNull(_cursorIndexOfIv)) {
              _tmpIv = null;
            } else {
              _tmpIv = _cursor.getBlob(_cursorIndexOfIv);
            }
            final String _tmpDid;
            _tmpDid = _cursor.getString(_cursorIndexOfDid);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            final boolean _tmpBackupEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBackupEnabled);
            // Always true for rows this query returns, given the filter on backup_enabled = 1.
            _tmpBackupEnabled = _tmp_1 != 0;
            final String _tmpRecoveryPhraseHash;
            if (_cursor.isNull(_cursorIndexOfRecoveryPhraseHash)) {
              _tmpRecoveryPhraseHash = null;
            } else {
              _tmpRecoveryPhraseHash = _cursor.getString(_cursorIndexOfRecoveryPhraseHash);
            }
            _item = new IdentityEntity(_tmpMoonID,_tmpName,_tmpPublicKey,_tmpEncryptedPrivateKey,_tmpEncryptionVersion,_tmpIv,_tmpDid,_tmpCreatedAt,_tmpLastUpdated,_tmpVersion,_tmpIsActive,_tmpBackupEnabled,_tmpRecoveryPhraseHash);
            _result.add(_item);
          }
          // No matching rows gives an empty list, not null.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns up to limit identities with the most recent last_updated first: with limit 5 and 8
  // stored rows, the 5 newest come back.
  @Override
  public Object getRecent(final int limit,
      @NonNull final Continuation<? super List<IdentityEntity>> $completion) {
    // The limit is bound as a parameter. SQLite returns no rows for LIMIT 0, and treats a negative
    // limit as no upper bound, so -1 returns every row.
    final String _sql = "SELECT * FROM identities ORDER BY last_updated DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int widens to a long for binding at position 1, the only placeholder.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<IdentityEntity>>() {
      @Override
      @NonNull
      public List<IdentityEntity> call() throws Exception {
        // Rows arrive already ordered by last_updated descending, and the loop keeps that order in
        // the list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMoonID = CursorUtil.getColumnIndexOrThrow(_cursor, "moon_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "public_key");
          final int _cursorIndexOfEncryptedPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_private_key");
          final int _cursorIndexOfEncryptionVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "encryption_version");
          final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
          final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfBackupEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "backup_enabled");
          final int _cursorIndexOfRecoveryPhraseHash = CursorUtil.getColumnIndexOrThrow(_cursor, "recovery_phrase_hash");
          // The capacity comes from the cursor's count, which the LIMIT has already capped.
          final List<IdentityEntity> _result = new ArrayList<IdentityEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final IdentityEntity _item;
            final String _tmpMoonID;
            _tmpMoonID = _cursor.getString(_cursorIndexOfMoonID);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPublicKey;
            _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
            final String _tmpEncryptedPrivateKey;
            _tmpEncryptedPrivateKey = _cursor.getString(_cursorIndexOfEncryptedPrivateKey);
            final int _tmpEncryptionVersion;
            _tmpEncryptionVersion = _cursor.getInt(_cursorIndexOfEncryptionVersion);
            final byte[] _tmpIv;
            if (_cursor.isNull(_cursorIndexOfIv)) {
              _tmpIv = null;
            } else {
              _tmpIv = _cursor.getBlob(_cursorIndexOfIv);
            }
            final String _tmpDid;
            _tmpDid = _cursor.getString(_cursorIndexOfDid);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            final boolean _tmpBackupEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBackupEnabled);
            _tmpBackupEnabled = _tmp_1 != 0;
            final String _tmpRecoveryPhraseHash;
            if (_cursor.isNull(_cursorIndexOfRecoveryPhraseHash)) {
              _tmpRecoveryPhraseHash = null;
            } else {
              _tmpRecoveryPhraseHash = _cursor.getString(_cursorIndexOfRecoveryPhraseHash);
            }
            _item = new IdentityEntity(_tmpMoonID,_tmpName,_tmpPublicKey,_tmpEncryptedPrivateKey,_tmpEncryptionVersion,_tmpIv,_tmpDid,_tmpCreatedAt,_tmpLastUpdated,_tmpVersion,_tmpIsActive,_tmpBackupEnabled,_tmpRecoveryPhraseHash);
            _result.add(_item);
          }
          // Fewer stored rows than the limit just gives a shorter list.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps directly to a String, int, long, boolean or
  // byte[], so no type converter is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
