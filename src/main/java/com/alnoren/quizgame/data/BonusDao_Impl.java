/*
 * Maps BonusRecord objects to rows of the `cache` table and back, running every call on the
 * caller's thread. A record's key, content, time and limit go to `_cache_key`, `_cache_content`,
 * `_cache_time` and `_cache_limit`. The constructor prepares one statement holder per write; each
 * pairs a SQL string with a bind step that copies record fields into numbered placeholders. insert
 * and deleteByKey run those statements, and queryByKey turns cursor rows into fresh records. All
 * methods share the one RoomDatabase passed in and must be called outside a suspending Room
 * transaction.
 */
package com.alnoren.quizgame.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alnoren.quizgame.model.BonusRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocking Room DAO over the `cache` table. Every write runs in its own transaction, and every
 * read closes its cursor and returns its query object to Room's pool, even when a step throws.
 */
public final class BonusDao_Impl implements BonusDao {
   /**
    * Every adapter and shared statement below is built against this same database, so they all see
    * one connection pool and one transaction state.
    */
   private final RoomDatabase database;
   private final EntityInsertionAdapter<BonusRecord> insertAdapter;
   private final EntityDeletionOrUpdateAdapter<BonusRecord> deleteAdapter;
   private final EntityDeletionOrUpdateAdapter<BonusRecord> updateAdapter;
   /**
    * Compiled once and reused by deleteByKey instead of recompiling the DELETE on every call,
    * which is why each acquire must be paired with a release.
    */
   private final SharedSQLiteStatement deleteByKeyStatement;
   public BonusDao_Impl(final RoomDatabase database) {
      this.database = database;
      // INSERT OR REPLACE deletes any row that clashes on a unique or primary-key column and then
      // writes the new one. Storing a record again therefore overwrites its content, time and
      // limit instead of failing.
      this.insertAdapter = new EntityInsertionAdapter<BonusRecord>(database) {
         @Override
         public String createQuery() {
            return "INSERT OR REPLACE INTO `cache` (`_cache_key`,`_cache_content`,`_cache_time`,`_cache_limit`) VALUES (?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, BonusRecord value) {
            // Null strings are written as SQL NULL. Time and limit are primitives and are always
            // bound.
            if (value.getKey() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getKey());
            }

            if (value.getContent() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getContent());
            }

            stmt.bindLong(3, value.getTime());
            stmt.bindLong(4, value.getLimit());
         }
      };
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter<BonusRecord>(database) {
         @Override
         public String createQuery() {
            // Only the key is bound, so the content, time and limit of the record passed in play
            // no part in which row is removed.
            return "DELETE FROM `cache` WHERE `_cache_key` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, BonusRecord value) {
            if (value.getKey() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getKey());
            }

         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<BonusRecord>(database) {
         @Override
         public String createQuery() {
            // UPDATE OR ABORT throws when the new values break a constraint. Position 5 repeats
            // the key for the WHERE clause.
            return "UPDATE OR ABORT `cache` SET `_cache_key` = ?,`_cache_content` = ?,`_cache_time` = ?,`_cache_limit` = ? WHERE `_cache_key` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, BonusRecord value) {
            if (value.getKey() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getKey());
            }

            if (value.getContent() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getContent());
            }

            stmt.bindLong(3, value.getTime());
            stmt.bindLong(4, value.getLimit());
            // The key fills both SET and WHERE, so an update rewrites the content, time and limit
            // of the row with that key and never changes the key itself.
            if (value.getKey() == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, value.getKey());
            }

         }
      };
      this.deleteByKeyStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            // Deletes by key in the same way as the delete adapter, but is bound from a bare
            // string instead of a whole record.
            return "delete  from cache where _cache_key=?";
         }
      };
   }

   @Override
   public void insert(BonusRecord... item) {
      // Room throws here if a suspending transaction is open, since this blocking call would not
      // join it.
      this.database.assertNotSuspendingTransaction();
      // All records passed in one call commit together. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls all of them back.
      this.database.beginTransaction();

      try {
         // Records are bound and executed one by one, in array order, on the same prepared
         // statement. Calling with no records commits an empty transaction and writes nothing.
         this.insertAdapter.insert(item);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public void deleteByKey(String key) {
      this.database.assertNotSuspendingTransaction();
      // The shared statement is reused across calls and has to be handed back; the finally below
      // does that after the transaction ends.
      SupportSQLiteStatement stmt = this.deleteByKeyStatement.acquire();
      // `_cache_key = NULL` is never true in SQL, so a null key deletes nothing.
      if (key == null) {
         stmt.bindNull(1);
      } else {
         stmt.bindString(1, key);
      }

      this.database.beginTransaction();

      try {
         // The count of removed rows is discarded, so the caller cannot tell whether the key
         // existed.
         stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteByKeyStatement.release(stmt);
      }

   }

   @Override
   public List<BonusRecord> queryByKey(String key) {
      String sql = "select * from cache where _cache_key =?";
      // Borrows a pooled query object sized for one argument. The finally below hands it back.
      RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire(sql, 1);
      // For the same reason, a null key returns an empty list; the result is never null.
      if (key == null) {
         roomSQLiteQuery.bindNull(1);
      } else {
         roomSQLiteQuery.bindString(1, key);
      }

      this.database.assertNotSuspendingTransaction();
      // Passing false uses the live cursor rather than an in-memory copy. Null means no
      // cancellation signal is attached.
      Cursor _cursor = DBUtil.query(this.database, roomSQLiteQuery, false, null);

      List<BonusRecord> records;
      try {
         // Columns are looked up by name, so a missing column throws at once instead of filling
         // the wrong field.
         int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "_cache_key");
         int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "_cache_content");
         int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_cache_time");
         int _cursorIndexOfLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "_cache_limit");
         // Presized to the row count, so adding rows never makes the list grow.
         List<BonusRecord> _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            // Each row gets a new record that is filled only through setters, so every field comes
            // from the cursor.
            BonusRecord _item = new BonusRecord();
            String _tmpKey;
            // getString returns null for SQL NULL, so a key or content stored as null comes back
            // as null.
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            _item.setKey(_tmpKey);
            String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            long _tmpTime;
            // A NULL time or limit reads back as 0.
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            long _tmpLimit;
            _tmpLimit = _cursor.getLong(_cursorIndexOfLimit);
            _item.setLimit(_tmpLimit);
            _result.add(_item);
         }

         records = _result;
      } finally {
         _cursor.close();
         roomSQLiteQuery.release();
      }

      return records;
   }
}
