/*
 * Stores LotteryRecord rows in `lottery_level` and reads them all back. Each method runs its
 * database work on a Room executor and resumes the caller's coroutine when the work ends. The
 * constructor prepares insert, delete and update statements that map prizeType, prizeIndex,
 * createTime, cashTime, withdrawTime and amount to `_task_id`, `_count`, `_create_time`,
 * `_active_time`, `_consume_time` and `_coin`. insert and update each wrap one adapter call in an
 * explicit transaction. getAllLevels acquires its query first and then reads every row inside a
 * callable. All three methods share the RoomDatabase given to the constructor.
 */
package com.alnoren.quizgame.data;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alnoren.quizgame.function.lottery.LotteryRecord;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Suspending Room DAO over `lottery_level`, keyed by `_task_id`, which holds prizeType. Each
 * method returns either its result or Kotlin's suspension marker; the real result is delivered
 * through the Continuation.
 */
public final class LotteryLevelDao_Impl implements LotteryLevelDao {
   private final RoomDatabase database;
   private final EntityInsertionAdapter<LotteryRecord> insertAdapter;
   private final EntityDeletionOrUpdateAdapter<LotteryRecord> deleteAdapter;
   private final EntityDeletionOrUpdateAdapter<LotteryRecord> updateAdapter;
   /**
    * Only prepares the statement holders; no SQL runs here.
    */
   public LotteryLevelDao_Impl(final RoomDatabase database) {
      this.database = database;
      // With OR REPLACE, inserting a record with prizeType 3 replaces whatever row already holds
      // key 3 instead of failing.
      this.insertAdapter = new EntityInsertionAdapter<LotteryRecord>(database) {
         @Override
         public String createQuery() {
            // nullif turns a prizeType of 0 into NULL, so an integer primary key gets a key chosen
            // by SQLite instead of 0. Any other value is stored as given and, with OR REPLACE,
            // overwrites the row already holding that key.
            return "INSERT OR REPLACE INTO `lottery_level` (`_task_id`,`_count`,`_create_time`,`_active_time`,`_consume_time`,`_coin`) VALUES (nullif(?, 0),?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, LotteryRecord value) {
            // Bind order follows the column list: prizeType to `_task_id`, prizeIndex to `_count`,
            // createTime, cashTime to `_active_time`, withdrawTime to `_consume_time`, amount to
            // `_coin`.
            stmt.bindLong(1, value.getPrizeType());
            stmt.bindLong(2, value.getPrizeIndex());
            stmt.bindLong(3, value.getCreateTime());
            stmt.bindLong(4, value.getCashTime());
            stmt.bindLong(5, value.getWithdrawTime());
            stmt.bindLong(6, value.getAmount());
         }
      };
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter<LotteryRecord>(database) {
         @Override
         public String createQuery() {
            // Removes by prizeType alone, ignoring the record's other fields.
            return "DELETE FROM `lottery_level` WHERE `_task_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, LotteryRecord value) {
            // There is no nullif here, unlike the insert, so a prizeType of 0 looks for a row
            // whose key is literally 0.
            stmt.bindLong(1, value.getPrizeType());
         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<LotteryRecord>(database) {
         @Override
         public String createQuery() {
            // UPDATE OR ABORT throws on a constraint clash, and the update transaction then rolls
            // back. Like the delete, it has no nullif, so 0 is matched literally.
            return "UPDATE OR ABORT `lottery_level` SET `_task_id` = ?,`_count` = ?,`_create_time` = ?,`_active_time` = ?,`_consume_time` = ?,`_coin` = ? WHERE `_task_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, LotteryRecord value) {
            stmt.bindLong(1, value.getPrizeType());
            stmt.bindLong(2, value.getPrizeIndex());
            stmt.bindLong(3, value.getCreateTime());
            stmt.bindLong(4, value.getCashTime());
            stmt.bindLong(5, value.getWithdrawTime());
            stmt.bindLong(6, value.getAmount());
            // prizeType is bound twice, as the new value and in the WHERE clause, so the key never
            // changes. A record matching no row changes nothing and raises no error.
            stmt.bindLong(7, value.getPrizeType());
         }
      };
   }

   @Override
   public Object update(final LotteryRecord item, Continuation<? super Unit> continuation) {
      // Passing true runs the callable on Room's transaction executor. The explicit begin and end
      // inside make the change commit or roll back as one unit.
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            database.beginTransaction();

            Unit result;
            try {
               // The affected-row count from handle is dropped, so updating a record whose key has
               // no row is silent.
               updateAdapter.handle(item);
               database.setTransactionSuccessful();
               // Assigned only after success. If handle throws, the exception skips the return and
               // still passes through the finally.
               result = Unit.INSTANCE;
            } finally {
               database.endTransaction();
            }

            return result;
         }
      }, continuation);
   }

   @Override
   public Object insert(final LotteryRecord item, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            database.beginTransaction();

            Unit result;
            try {
               insertAdapter.insert(item);
               database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               database.endTransaction();
            }

            return result;
         }
      }, continuation);
   }

   @Override
   public Object getAllLevels(Continuation<? super List<LotteryRecord>> continuation) {
      // There is no ORDER BY, so the list order is whatever order SQLite returns.
      String sql = "SELECT * FROM lottery_level";
      // This query takes no arguments. It is released in the callable's finally, after the cursor
      // is closed.
      final RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire(sql, 0);
      // Passing false runs a plain read outside any transaction.
      return CoroutinesRoom.execute(this.database, false, new Callable<List<LotteryRecord>>() {
         @Override
         public List<LotteryRecord> call() throws Exception {
            // False uses the live cursor rather than a copied one. Null attaches no cancellation
            // signal.
            Cursor _cursor = DBUtil.query(database, roomSQLiteQuery, false, null);

            List<LotteryRecord> levels;
            try {
               // Columns are resolved by name once, before the loop. A missing column throws, and
               // the finally still closes the cursor and releases the query.
               int _cursorIndexOfPrizeType = CursorUtil.getColumnIndexOrThrow(_cursor, "_task_id");
               int _cursorIndexOfPrizeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "_count");
               int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_create_time");
               int _cursorIndexOfCashTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_active_time");
               int _cursorIndexOfWithdrawTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_consume_time");
               int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "_coin");
               // Sized to the row count, so adding rows never makes the list grow.
               List<LotteryRecord> _result = new ArrayList<>(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  LotteryRecord _item = new LotteryRecord();
                  int _tmpPrizeType;
                  // NULL numeric columns read back as 0. An empty table yields an empty list,
                  // never null.
                  _tmpPrizeType = _cursor.getInt(_cursorIndexOfPrizeType);
                  _item.setPrizeType(_tmpPrizeType);
                  int _tmpPrizeIndex;
                  _tmpPrizeIndex = _cursor.getInt(_cursorIndexOfPrizeIndex);
                  _item.setPrizeIndex(_tmpPrizeIndex);
                  long _tmpCreateTime;
                  _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                  _item.setCreateTime(_tmpCreateTime);
                  long _tmpCashTime;
                  _tmpCashTime = _cursor.getLong(_cursorIndexOfCashTime);
                  _item.setCashTime(_tmpCashTime);
                  long _tmpWithdrawTime;
                  _tmpWithdrawTime = _cursor.getLong(_cursorIndexOfWithdrawTime);
                  _item.setWithdrawTime(_tmpWithdrawTime);
                  int _tmpAmount;
                  // amount is bound with bindLong on write but read back with getInt, so it
                  // round-trips only within the int range that setAmount accepts.
                  _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
                  _item.setAmount(_tmpAmount);
                  _result.add(_item);
               }

               levels = _result;
            } finally {
               // Closing the cursor before releasing the query keeps the pooled query from being
               // reused while rows are still being read.
               _cursor.close();
               roomSQLiteQuery.release();
            }

            return levels;
         }
      }, continuation);
   }
}
