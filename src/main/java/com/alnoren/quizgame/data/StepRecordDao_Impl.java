/*
 * Stores and reads step counts in the `step` table, one row per `_date_time` value. The
 * constructor builds two statement adapters once, and insert and update each run their adapter
 * inside a transaction of their own, so a failed write is rolled back. Both reads build a pooled
 * query and hand it to the shared query helper. That helper maps every row into a new
 * StepChangeEvent and always closes the cursor and releases the statement, even when mapping
 * throws.
 */
package com.alnoren.quizgame.data;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.alnoren.quizgame.function.step.model.StepChangeEvent;
import java.util.ArrayList;
import java.util.List;

/** Written by hand in the shape room-compiler 2.6.1 generates, over the `step` table. */
public final class StepRecordDao_Impl implements StepRecordDao {
    private final RoomDatabase __db;
    /**
     * Built once against __db and reused for every call; its INSERT OR REPLACE overwrites a
     * clashing row instead of failing.
     */
    private final EntityInsertionAdapter<StepChangeEvent> __insertionAdapterOfStepChangeEvent;
    private final EntityDeletionOrUpdateAdapter<StepChangeEvent> __updateAdapterOfStepChangeEvent;

    public StepRecordDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStepChangeEvent = new EntityInsertionAdapter<StepChangeEvent>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `step` (`_date_time`,`_step_count`) VALUES (?,?)";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final StepChangeEvent entity) {
                // Indices 1 and 2 follow the column order of the INSERT text, so reordering one
                // side without the other swaps time and count.
                statement.bindLong(1, entity.getDateTime());
                statement.bindLong(2, entity.getStepCount());
            }
        };
        this.__updateAdapterOfStepChangeEvent = new EntityDeletionOrUpdateAdapter<StepChangeEvent>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "UPDATE OR ABORT `step` SET `_date_time` = ?,`_step_count` = ? WHERE `_date_time` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final StepChangeEvent entity) {
                statement.bindLong(1, entity.getDateTime());
                statement.bindLong(2, entity.getStepCount());
                // The third placeholder is the WHERE key, and the same time also goes into SET. An
                // update can therefore change a row's count but never move it to another time, and
                // a time with no row updates nothing without an error.
                statement.bindLong(3, entity.getDateTime());
            }
        };
    }

    @Override
    public void insert(final StepChangeEvent info) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfStepChangeEvent.insert(info);
            // Reached only when the insert returned normally; if it throws, endTransaction in
            // finally runs without this mark and the write is rolled back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final StepChangeEvent info) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfStepChangeEvent.handle(info);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /** Null when there is no row for that time. */
    @Override
    public StepChangeEvent getRecordToday(final long time) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * from step where _date_time = ?", 1);
        _statement.bindLong(1, time);
        final List<StepChangeEvent> _rows = query(_statement);
        // Only the first mapped row is kept, and the time must equal `_date_time` exactly, so any
        // other value finds nothing.
        return _rows.isEmpty() ? null : _rows.get(0);
    }

    @Override
    public List<StepChangeEvent> getAllRecords() {
        return query(RoomSQLiteQuery.acquire("Select * from step", 0));
    }

    private List<StepChangeEvent> query(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_date_time");
            final int _cursorIndexOfStepCount = CursorUtil.getColumnIndexOrThrow(_cursor, "_step_count");
            // Presized from the cursor's row count, so the list does not grow while rows are read.
            final List<StepChangeEvent> _result = new ArrayList<StepChangeEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final StepChangeEvent _item = new StepChangeEvent();
                _item.setDateTime(_cursor.getLong(_cursorIndexOfDateTime));
                _item.setStepCount(_cursor.getLong(_cursorIndexOfStepCount));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing hands the statement back to Room's pool, so it must not be bound or run
            // again after this.
            _statement.release();
        }
    }
}
