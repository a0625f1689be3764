/*
 * Stores and reads rows of the deleted_identities table for DeletedIdentityDao callers. Every
 * public method runs its SQL through CoroutinesRoom.execute, so each call suspends while the
 * database work runs. The constructor builds three reusable statements once: an insert-or-replace,
 * a delete by moonID and a delete of rows older than a time. The write methods wrap these
 * statements in a transaction. The read methods acquire a RoomSQLiteQuery per call and bind any
 * argument, and getAll and getById hand the cursor to readAll, which maps each row to a
 * DeletedIdentityEntity by column name; each read closes its cursor and releases its query in
 * finally.
 */
package com.norbetix.ecosystem;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * The deleted_identities columns carry DeletedIdentityEntity's field names, as the queries of
 * DeletedIdentityDao do.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeletedIdentityDao_Impl implements DeletedIdentityDao {
  // Shared by the adapters and statements below; every call here goes through this database for
  // its transactions and cursors.
  private final RoomDatabase __db;

  // Built once; Room compiles its INSERT on first use and reuses the compiled statement after
  // that.
  private final EntityInsertionAdapter<DeletedIdentityEntity> __insertionAdapterOfDeletedIdentityEntity;

  private final EntityDeletionOrUpdateAdapter<DeletedIdentityEntity> __deletionAdapterOfDeletedIdentityEntity;

  // Held so that deleteExpired can acquire and release one compiled DELETE rather than compiling
  // it on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public DeletedIdentityDao_Impl(@NonNull final RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfDeletedIdentityEntity = new EntityInsertionAdapter<DeletedIdentityEntity>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means inserting a moonID that already exists overwrites the whole row instead
        // of failing on the primary key. The ten placeholders match the bind indices below, in
        // order.
        return "INSERT OR REPLACE INTO `deleted_identities` (`moonID`,`name`,`publicKey`,`encryptedPrivateKey`,`did`,`createdAt`,`deletedAt`,`originalCreatedAt`,`deletionReason`,`canRecoverUntil`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DeletedIdentityEntity entity) {
        // Indices are 1-based and follow the column order in createQuery; swapping two lines of
        // the same type would store values under the wrong columns without any error.
        statement.bindString(1, entity.getMoonID());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getPublicKey());
        statement.bindString(4, entity.getEncryptedPrivateKey());
        statement.bindString(5, entity.getDid());
        statement.bindLong(6, entity.getCreatedAt());
        statement.bindLong(7, entity.getDeletedAt());
        statement.bindLong(8, entity.getOriginalCreatedAt());
        statement.bindString(9, entity.getDeletionReason());
        statement.bindLong(10, entity.getCanRecoverUntil());
      }
    };
    this.__deletionAdapterOfDeletedIdentityEntity = new EntityDeletionOrUpdateAdapter<DeletedIdentityEntity>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the primary key is bound, so delete removes the row whose moonID matches, whatever
        // the entity's other fields hold.
        return "DELETE FROM `deleted_identities` WHERE `moonID` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DeletedIdentityEntity entity) {
        statement.bindString(1, entity.getMoonID());
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // The comparison is strict less-than, so a row whose deletedAt equals the timestamp is
        // kept: with timestamp 1000, a row with deletedAt 999 is removed and a row with 1000
        // stays.
        return "DELETE FROM deleted_identities WHERE deletedAt < ?";
      }
    };
  }

  @Override
  public Object insert(@NonNull final DeletedIdentityEntity identity,
      @NonNull final Continuation<? super Long> $completion) {
    // Passing true marks the work as a transaction, so Room runs it on its transaction dispatcher.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the SQLite rowid of the written row, not its moonID.
          final Long _result = __insertionAdapterOfDeletedIdentityEntity.insertAndReturnId(identity);
          // Without this mark, endTransaction rolls the work back, so an exception thrown before
          // this line leaves the table unchanged.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(@NonNull final DeletedIdentityEntity identity,
      @NonNull final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // handle returns the number of rows removed: 1 when the moonID was present and 0 when it
        // was not.
        int _total = 0;
        __db.beginTransaction();
        try {
          _total += __deletionAdapterOfDeletedIdentityEntity.handle(identity);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteExpired(final long timestamp,
      @NonNull final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The shared statement is taken before the transaction and released in the outer finally,
        // so it goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
        _stmt.bindLong(1, timestamp);
        try {
          __db.beginTransaction();
          try {
            // The count of rows removed, which is 0 when no row is older than the timestamp.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteExpired.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(
      @NonNull final Continuation<? super List<DeletedIdentityEntity>> $completion) {
    // Newest deletions come first; rows with equal deletedAt come back in no set order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM deleted_identities ORDER BY deletedAt DESC", 0);
    return query(_statement, $completion);
  }

  @Override
  public Object getById(@NonNull final String moonID,
      @NonNull final Continuation<? super DeletedIdentityEntity> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM deleted_identities WHERE moonID = ?", 1);
    _statement.bindString(1, moonID);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false makes this a plain read rather than a transaction, and the cancellation signal
    // lets a cancelled coroutine abort the running query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DeletedIdentityEntity>() {
      @Override
      public DeletedIdentityEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<DeletedIdentityEntity> _rows = readAll(_cursor);
          // moonID is the primary key, so at most one row matches; the result is null when the
          // identity is not in the table.
          return _rows.isEmpty() ? null : _rows.get(0);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object count(@NonNull final Continuation<? super Integer> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM deleted_identities", 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) yields a single row, so the 0 fallback applies only to a cursor that has no
          // rows.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Takes ownership of the passed statement and releases it once the cursor has been read, so the
  // caller must not reuse it.
  private Object query(final RoomSQLiteQuery _statement,
      final Continuation<? super List<DeletedIdentityEntity>> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DeletedIdentityEntity>>() {
      @Override
      @NonNull
      public List<DeletedIdentityEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readAll(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up each column index by name once, before the loop, and throws IllegalArgumentException
  // if the cursor lacks any of them, so the SELECT must return all ten columns.
  private static List<DeletedIdentityEntity> readAll(final Cursor _cursor) {
    final int _cursorIndexOfMoonID = CursorUtil.getColumnIndexOrThrow(_cursor, "moonID");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKey");
    final int _cursorIndexOfEncryptedPrivateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedPrivateKey");
    final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
    final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
    final int _cursorIndexOfOriginalCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "originalCreatedAt");
    final int _cursorIndexOfDeletionReason = CursorUtil.getColumnIndexOrThrow(_cursor, "deletionReason");
    final int _cursorIndexOfCanRecoverUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecoverUntil");
    // Sized to the row count so the list does not grow while it is filled.
    final List<DeletedIdentityEntity> _result = new ArrayList<DeletedIdentityEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // Arguments are positional and must stay in the order of DeletedIdentityEntity's
      // constructor, because two swapped String or long fields would still compile.
      _result.add(new DeletedIdentityEntity(
          _cursor.getString(_cursorIndexOfMoonID),
          _cursor.getString(_cursorIndexOfName),
          _cursor.getString(_cursorIndexOfPublicKey),
          _cursor.getString(_cursorIndexOfEncryptedPrivateKey),
          _cursor.getString(_cursorIndexOfDid),
          _cursor.getLong(_cursorIndexOfCreatedAt),
          _cursor.getLong(_cursorIndexOfDeletedAt),
          _cursor.getLong(_cursorIndexOfOriginalCreatedAt),
          _cursor.getString(_cursorIndexOfDeletionReason),
          _cursor.getLong(_cursorIndexOfCanRecoverUntil)));
    }
    return _result;
  }

  // Room asks each DAO which type converters it needs; this one needs none, because every column
  // maps to a String or a long.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
