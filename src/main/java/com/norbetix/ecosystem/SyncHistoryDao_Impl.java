/*
 * Stores and reads rows of the sync_history table through Room for coroutine callers. Each method
 * returns at once and hands a Callable to CoroutinesRoom.execute, which runs it off the caller's
 * thread and resumes the given continuation with the result. The write path goes through one
 * insertion adapter built in the constructor and reused by every insert. Each read acquires a
 * pooled RoomSQLiteQuery, binds its arguments before the Callable is queued, and releases the
 * query inside the Callable once the cursor is closed.
 */
package com.norbetix.ecosystem;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class SyncHistoryDao_Impl implements SyncHistoryDao {
    /**
     * Shared by every method; each one opens cursors or transactions on this database.
     */
    private final RoomDatabase db;
    private final EntityInsertionAdapter<SyncHistoryEntity> insertionAdapter;

    public SyncHistoryDao_Impl(final RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<SyncHistoryEntity>(__db) {
            @Override
            protected String createQuery() {
                // nullif lets a zero id be auto-generated
                return "INSERT OR REPLACE INTO `sync_history` (`id`,`moon_id`,`sync_type`,`device_id`,`sync_timestamp`,`status`,`details`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, SyncHistoryEntity entity) {
                // Values are bound by placeholder position, so this order must match the column
                // list in createQuery.
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getMoonID());
                statement.bindString(3, entity.getSyncType());
                statement.bindString(4, entity.getDeviceId());
                statement.bindLong(5, entity.getSyncTimestamp());
                statement.bindString(6, entity.getStatus());
                statement.bindString(7, entity.getDetails());
            }
        };
    }

    @Override
    public Object insert(final SyncHistoryEntity sync, Continuation<? super Long> $completion) {
        // The true argument marks the work as transactional, so Room runs it on its transaction
        // executor rather than its query executor.
        return CoroutinesRoom.execute(this.db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                SyncHistoryDao_Impl.this.db.beginTransaction();
                try {
                    // insertAndReturnId gives the new row id. A row with an id that already exists
                    // is replaced.
                    Long idLong = SyncHistoryDao_Impl.this.insertionAdapter.insertAndReturnId(sync);
                    // Must run before endTransaction, or the insert is rolled back; if
                    // insertAndReturnId throws, this line is skipped and the finally block rolls
                    // the insert back.
                    SyncHistoryDao_Impl.this.db.setTransactionSuccessful();
                    return idLong;
                } finally {
                    SyncHistoryDao_Impl.this.db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object getRecent(int limit, Continuation<? super List<SyncHistoryEntity>> $completion) {
        // With a limit of 10 and 25 rows, the 10 rows with the largest sync_timestamp come back,
        // newest first; a negative limit is treated by SQLite as no upper bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sync_history ORDER BY sync_timestamp DESC LIMIT ?", 1);
        _statement.bindLong(1, limit);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The false argument marks this as a plain read outside a transaction.
        return CoroutinesRoom.execute(this.db, false, _cancellationSignal, new Callable<List<SyncHistoryEntity>>() {
            @Override
            public List<SyncHistoryEntity> call() throws Exception {
                Cursor _cursor = DBUtil.query(SyncHistoryDao_Impl.this.db, _statement, false, null);
                try {
                    // Indexes are looked up once by column name, so the mapping below does not
                    // depend on the column order of SELECT *, and a missing column throws before
                    // any row is read.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfMoonID = CursorUtil.getColumnIndexOrThrow(_cursor, "moon_id");
                    int _cursorIndexOfSyncType = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_type");
                    int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
                    int _cursorIndexOfSyncTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_timestamp");
                    int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
                    // An empty table yields an empty list, never null.
                    List<SyncHistoryEntity> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        long tmpId = _cursor.getLong(_cursorIndexOfId);
                        String tmpMoonID = _cursor.getString(_cursorIndexOfMoonID);
                        String tmpSyncType = _cursor.getString(_cursorIndexOfSyncType);
                        String tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                        long tmpSyncTimestamp = _cursor.getLong(_cursorIndexOfSyncTimestamp);
                        String tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        String tmpDetails = _cursor.getString(_cursorIndexOfDetails);
                        _result.add(new SyncHistoryEntity(tmpId, tmpMoonID, tmpSyncType, tmpDeviceId, tmpSyncTimestamp, tmpStatus, tmpDetails));
                    }
                    return _result;
                } finally {
                    // Closing the cursor before releasing the statement returns the query to
                    // Room's pool only after its results are no longer read; the finally block
                    // does this on success and on failure.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object countByTypeAndStatus(String syncType, String status, Continuation<? super Integer> $completion) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM sync_history WHERE sync_type = ? AND status = ?", 2);
        _statement.bindString(1, syncType);
        _statement.bindString(2, status);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.db, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Cursor _cursor = DBUtil.query(SyncHistoryDao_Impl.this.db, _statement, false, null);
                try {
                    // COUNT(*) always yields exactly one row, so the branch returning 0 only runs
                    // if the cursor is unexpectedly empty.
                    if (_cursor.moveToFirst()) {
                        Integer num = _cursor.getInt(0);
                        _cursor.close();
                        _statement.release();
                        return num;
                    }
                    _cursor.close();
                    _statement.release();
                    return 0;
                } catch (Throwable th) {
                    // On an exception the cursor and statement are still closed and released once
                    // before the error reaches the coroutine.
                    _cursor.close();
                    _statement.release();
                    throw th;
                }
            }
        }, $completion);
    }

    /**
     * Returns an empty list because every column maps directly to a long or String field, so no
     * type converter is needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
