/*
 * Keeps user records in the `user` table, matched for lookups and updates by `_phone_number`. The
 * constructor prepares an insert adapter that replaces a clashing row and an update adapter that
 * rewrites the row with the entity's own phone number, each run inside its own transaction.
 * findByKey reads at most one row into a new UserInfo. It always closes the cursor and releases
 * the pooled statement before returning.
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
import com.alnoren.quizgame.function.user.model.UserInfo;

/** Written by hand in the shape room-compiler 2.6.1 generates, over the `user` table. */
public final class UserDao_Impl implements UserDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<UserInfo> __insertionAdapterOfUserInfo;
    private final EntityDeletionOrUpdateAdapter<UserInfo> __updateAdapterOfUserInfo;

    public UserDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // Placeholders are bound in the order phone number, user id, login type; a
                // clashing row is replaced rather than failing the insert.
                return "INSERT OR REPLACE INTO `user` (`_phone_number`,`_user_id`,`_login_type`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final UserInfo entity) {
                statement.bindString(1, entity.getPhoneNumber());
                statement.bindString(2, entity.getUserId());
                statement.bindString(3, entity.getLoginType());
            }
        };
        this.__updateAdapterOfUserInfo = new EntityDeletionOrUpdateAdapter<UserInfo>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "UPDATE OR ABORT `user` SET `_phone_number` = ?,`_user_id` = ?,`_login_type` = ? WHERE `_phone_number` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final UserInfo entity) {
                statement.bindString(1, entity.getPhoneNumber());
                statement.bindString(2, entity.getUserId());
                statement.bindString(3, entity.getLoginType());
                // The fourth value is the WHERE key and equals the first, so an update rewrites
                // user id and login type of that number's row only. A number with no stored row
                // changes nothing.
                statement.bindString(4, entity.getPhoneNumber());
            }
        };
    }

    @Override
    public void insert(final UserInfo info) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUserInfo.insert(info);
            // Marked successful only after the insert returns, so an exception leaves
            // endTransaction to roll it back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final UserInfo info) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The changed-row count that handle returns is dropped, so callers cannot tell whether
            // any row matched.
            __updateAdapterOfUserInfo.handle(info);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /** Null when no user has this phone number. */
    @Override
    public UserInfo findByKey(final String key) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT *  FROM user WHERE _phone_number = ?", 1);
        _statement.bindString(1, key);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "_phone_number");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "_user_id");
            final int _cursorIndexOfLoginType = CursorUtil.getColumnIndexOrThrow(_cursor, "_login_type");
            UserInfo _result = null;
            // Only the first row is read; any further rows with the same number are ignored.
            if (_cursor.moveToFirst()) {
                _result = new UserInfo();
                _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
                _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
                _result.setLoginType(_cursor.getString(_cursorIndexOfLoginType));
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement goes back to Room's pool here and must not be reused.
            _statement.release();
        }
    }
}
