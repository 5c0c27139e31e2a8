/*
 * Writes CoinOrder entries to `coin_order` and lists them per user through Room, blocking the
 * calling thread. The constructor prepares insert, delete and update statements. Their bind steps
 * copy createTime, userId, optType, coinCode, optCoin, desc and orderNo into `_opt_time`,
 * `_user_id`, `_opt_type`, `_coin_code`, `_opt_coin`, `_desc` and `_order_id`, in that order. Each
 * write method wraps one adapter call in its own transaction. queryByKey maps cursor rows back
 * into new CoinOrder objects, sorted by time. All methods share the RoomDatabase given to the
 * constructor and must not run while a suspending Room transaction is open.
 */
package com.alnoren.quizgame.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alnoren.quizgame.function.coin.order.CoinOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocking Room DAO over `coin_order`. Delete and update match on `_opt_time`, so createTime acts
 * as the row's identity.
 */
public final class CoinRecordDao_Impl implements CoinRecordDao {
   private final RoomDatabase database;
   private final EntityInsertionAdapter<CoinOrder> insertAdapter;
   private final EntityDeletionOrUpdateAdapter<CoinOrder> deleteAdapter;
   private final EntityDeletionOrUpdateAdapter<CoinOrder> updateAdapter;
   /**
    * Only builds the statement holders; no SQL runs until a DAO method is called.
    */
   public CoinRecordDao_Impl(final RoomDatabase database) {
      this.database = database;
      // INSERT OR ABORT throws on a row that breaks a unique or primary-key constraint. insert()
      // then ends its transaction without marking success, so nothing is written.
      this.insertAdapter = new EntityInsertionAdapter<CoinOrder>(database) {
         @Override
         public String createQuery() {
            return "INSERT OR ABORT INTO `coin_order` (`_opt_time`,`_user_id`,`_opt_type`,`_coin_code`,`_opt_coin`,`_desc`,`_order_id`) VALUES (?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, CoinOrder value) {
            // Bind positions must follow the INSERT column list.
            stmt.bindLong(1, value.getCreateTime());
            if (value.getUserId() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getUserId());
            }

            stmt.bindLong(3, value.getOptType());
            if (value.getCoinCode() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, value.getCoinCode());
            }

            stmt.bindLong(5, value.getOptCoin());
            if (value.getDesc() == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, value.getDesc());
            }

            // orderNo is written to `_order_id`, and queryByKey reads it back from the same
            // column.
            if (value.getOrderNo() == null) {
               stmt.bindNull(7);
            } else {
               stmt.bindString(7, value.getOrderNo());
            }

         }
      };
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter<CoinOrder>(database) {
         @Override
         public String createQuery() {
            // Only createTime is bound, so two orders that share a createTime cannot be told apart
            // by this delete and both are removed.
            return "DELETE FROM `coin_order` WHERE `_opt_time` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, CoinOrder value) {
            stmt.bindLong(1, value.getCreateTime());
         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<CoinOrder>(database) {
         @Override
         public String createQuery() {
            // UPDATE OR ABORT throws if the new row breaks a constraint. The transaction in
            // update() is then left unmarked and rolls back.
            return "UPDATE OR ABORT `coin_order` SET `_opt_time` = ?,`_user_id` = ?,`_opt_type` = ?,`_coin_code` = ?,`_opt_coin` = ?,`_desc` = ?,`_order_id` = ? WHERE `_opt_time` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, CoinOrder value) {
            // Every column is rewritten from the passed order. A null userId, coinCode, desc or
            // orderNo on it replaces the stored text with NULL.
            stmt.bindLong(1, value.getCreateTime());
            if (value.getUserId() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getUserId());
            }

            stmt.bindLong(3, value.getOptType());
            if (value.getCoinCode() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, value.getCoinCode());
            }

            stmt.bindLong(5, value.getOptCoin());
            if (value.getDesc() == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, value.getDesc());
            }

            if (value.getOrderNo() == null) {
               stmt.bindNull(7);
            } else {
               stmt.bindString(7, value.getOrderNo());
            }

            // createTime is bound both as the new value and in the WHERE clause, so an update
            // never moves a row to another time. A record whose time matches no row changes
            // nothing and raises no error.
            stmt.bindLong(8, value.getCreateTime());
         }
      };
   }

   @Override
   public void insert(CoinOrder coinOrder) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // A constraint error thrown here skips setTransactionSuccessful and reaches the caller
         // after endTransaction has rolled back.
         this.insertAdapter.insert(coinOrder);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public void delete(CoinOrder coinOrder) {
      // Like every method here, this refuses to run inside a suspending transaction, because the
      // blocking call would not join it.
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // Removes every row whose `_opt_time` equals the record's createTime. If none matches,
         // nothing happens and no error is raised.
         this.deleteAdapter.handle(coinOrder);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public void update(CoinOrder coinOrder) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // handle runs the UPDATE once for this order. The affected-row count it returns is not
         // used, so a missing row is not reported.
         this.updateAdapter.handle(coinOrder);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public List<CoinOrder> queryByKey(String userId) {
      // Rows come back oldest `_opt_time` first. The argument is compared with `_user_id`.
      // A null argument matches nothing and gives an empty list.
      String sql = "SELECT * FROM coin_order WHERE _user_id = ? order by _opt_time asc";
      // Borrows a pooled query with one argument slot. It is released in the finally after the
      // cursor closes.
      RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire(sql, 1);
      if (userId == null) {
         roomSQLiteQuery.bindNull(1);
      } else {
         roomSQLiteQuery.bindString(1, userId);
      }

      this.database.assertNotSuspendingTransaction();
      // False returns the live cursor instead of a copy. Null attaches no cancellation signal.
      Cursor _cursor = DBUtil.query(this.database, roomSQLiteQuery, false, null);

      List<CoinOrder> orders;
      try {
         // Indexes are resolved by name, so a renamed column fails here rather than misreading
         // data.
         int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_opt_time");
         int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "_user_id");
         int _cursorIndexOfOptType = CursorUtil.getColumnIndexOrThrow(_cursor, "_opt_type");
         int _cursorIndexOfCoinCode = CursorUtil.getColumnIndexOrThrow(_cursor, "_coin_code");
         int _cursorIndexOfOptCoin = CursorUtil.getColumnIndexOrThrow(_cursor, "_opt_coin");
         int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "_desc");
         int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
         // Presized to the row count. No matching rows gives an empty list.
         List<CoinOrder> _result = new ArrayList<>(_cursor.getCount());

         // The loop keeps the ORDER BY order. For example, a user's rows stored at `_opt_time`
         // 300, 100 and 200 end up at list positions 0, 1 and 2 as 100, 200 and 300.
         while(_cursor.moveToNext()) {
            CoinOrder _item = new CoinOrder();
            long _tmpCreateTime;
            // A NULL in a numeric column reads back as 0.
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            String _tmpUserId;
            // getString yields null for SQL NULL, so text fields stored as NULL come back as null.
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            int _tmpOptType;
            // optType and optCoin are read with getInt, so they round-trip only within the int
            // range of their setters.
            _tmpOptType = _cursor.getInt(_cursorIndexOfOptType);
            _item.setOptType(_tmpOptType);
            String _tmpCoinCode;
            _tmpCoinCode = _cursor.getString(_cursorIndexOfCoinCode);
            _item.setCoinCode(_tmpCoinCode);
            int _tmpOptCoin;
            _tmpOptCoin = _cursor.getInt(_cursorIndexOfOptCoin);
            _item.setOptCoin(_tmpOptCoin);
            String _tmpDesc;
            _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            _item.setDesc(_tmpDesc);
            String _tmpOrderNo;
            _tmpOrderNo = _cursor.getString(_cursorIndexOfOrderNo);
            _item.setOrderNo(_tmpOrderNo);
            _result.add(_item);
         }

         orders = _result;
      } finally {
         _cursor.close();
         roomSQLiteQuery.release();
      }

      return orders;
   }
}
