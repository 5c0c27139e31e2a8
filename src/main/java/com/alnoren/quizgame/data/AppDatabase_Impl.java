/*
 * Room database implementation for five tables: user, coin_order, cache, step and lottery_level,
 * at schema version 8. createOpenHelper wires a RoomOpenHelper delegate that creates, drops and
 * validates those tables and records the identity hash in room_master_table. Room compares that
 * stored hash with the expected one whenever the database opens. The invalidation tracker watches
 * the same five tables. clearAllTables empties them in one transaction. Each DAO getter builds its
 * implementation once per database instance and returns that instance afterwards.
 */
package com.alnoren.quizgame.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the shape room-compiler 2.6.1 generates (Room loads it by name). It hands out
 * the *_Impl DAO implementations.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the unlocked null check in each getter sees a DAO fully built by another
     * thread.
     */
    private volatile UserDao _userDao;
    private volatile CoinRecordDao _coinRecordDao;
    private volatile BonusDao _bonusDao;
    private volatile StepRecordDao _stepRecordDao;
    private volatile LotteryLevelDao _lotteryLevelDao;
    private volatile RecordDao _recordDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // 8 is the schema version Room compares with the file's version to decide whether
        // migrations run. The two hash strings at the end must match the one createAllTables
        // writes, or Room throws IllegalStateException when it opens the database.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Keyed by phone number; all three columns are NOT NULL, so every row needs a user
                // id and a login type.
                db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`_phone_number` TEXT NOT NULL, `_user_id` TEXT NOT NULL, `_login_type` TEXT NOT NULL, PRIMARY KEY(`_phone_number`))");
                // Keyed by _opt_time alone, so two orders stored with the same time share one key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `coin_order` (`_opt_time` INTEGER NOT NULL, `_order_id` TEXT, `_opt_type` INTEGER NOT NULL, `_coin_code` TEXT, `_opt_coin` INTEGER NOT NULL, `_desc` TEXT, `_user_id` TEXT, PRIMARY KEY(`_opt_time`))");
                // One row per _cache_key; _cache_time and _cache_limit are NOT NULL integers,
                // while the content may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `cache` (`_cache_key` TEXT NOT NULL, `_cache_content` TEXT, `_cache_time` INTEGER NOT NULL, `_cache_limit` INTEGER NOT NULL, PRIMARY KEY(`_cache_key`))");
                // One step count per _date_time value.
                db.execSQL("CREATE TABLE IF NOT EXISTS `step` (`_date_time` INTEGER NOT NULL, `_step_count` INTEGER NOT NULL, PRIMARY KEY(`_date_time`))");
                // _task_id is the AUTOINCREMENT key, so SQLite assigns increasing ids and never
                // reuses the ids of deleted rows.
                db.execSQL("CREATE TABLE IF NOT EXISTS `lottery_level` (`_create_time` INTEGER NOT NULL, `_active_time` INTEGER NOT NULL, `_consume_time` INTEGER NOT NULL, `_coin` INTEGER NOT NULL, `_task_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_count` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The single fixed row holds the identity hash that Room reads back on open;
                // INSERT OR REPLACE keeps it to one row after a recreate.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f9d23637e63006a6b884fd7daa89d5e2')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Drops the five entity tables but not room_master_table, whose row
                // createAllTables replaces afterwards.
                db.execSQL("DROP TABLE IF EXISTS `user`");
                db.execSQL("DROP TABLE IF EXISTS `coin_order`");
                db.execSQL("DROP TABLE IF EXISTS `cache`");
                db.execSQL("DROP TABLE IF EXISTS `step`");
                db.execSQL("DROP TABLE IF EXISTS `lottery_level`");
                // Callbacks run only after the tables are gone, so each sees the emptied schema;
                // mCallbacks is null when no callback was added.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                // Room calls this once, right after createAllTables, when the database file is
                // first created.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // The database is stored and the invalidation tracker set up before the user
                // callbacks run, so a callback can already run tracked queries.
                mDatabase = db;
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
                // Drops Room's FTS content-sync triggers before a migration runs; none of the
                // tables created here are FTS tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // Each Column gives the name, the SQLite type, NOT NULL, and the position in the
                // primary key (0 for none). The TableInfo must equal what TableInfo.read finds in
                // the file, including the empty foreign-key and index sets.
                final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(3);
                _columnsUser.put("_phone_number", new TableInfo.Column("_phone_number", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("_user_id", new TableInfo.Column("_user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUser.put("_login_type", new TableInfo.Column("_login_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoUser = new TableInfo("user", _columnsUser, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingUser = TableInfo.read(db, "user");
                // On a mismatch Room fails the open with this message, which shows the expected
                // and the found schema side by side.
                if (!_infoUser.equals(_existingUser)) {
                    return new RoomOpenHelper.ValidationResult(false, "user(com.alnoren.quizgame.function.user.model.UserInfo).\n"
                            + " Expected:\n" + _infoUser + "\n Found:\n" + _existingUser);
                }
                final HashMap<String, TableInfo.Column> _columnsCoinOrder = new HashMap<String, TableInfo.Column>(7);
                // Primary key position 1 matches PRIMARY KEY(`_opt_time`) in createAllTables; the
                // nullable TEXT columns carry notNull false.
                _columnsCoinOrder.put("_opt_time", new TableInfo.Column("_opt_time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCoinOrder.put("_order_id", new TableInfo.Column("_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCoinOrder.put("_opt_type", new TableInfo.Column("_opt_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCoinOrder.put("_coin_code", new TableInfo.Column("_coin_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCoinOrder.put("_opt_coin", new TableInfo.Column("_opt_coin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCoinOrder.put("_desc", new TableInfo.Column("_desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCoinOrder.put("_user_id", new TableInfo.Column("_user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoCoinOrder = new TableInfo("coin_order", _columnsCoinOrder, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingCoinOrder = TableInfo.read(db, "coin_order");
                if (!_infoCoinOrder.equals(_existingCoinOrder)) {
                    return new RoomOpenHelper.ValidationResult(false, "coin_order(com.alnoren.quizgame.function.coin.order.CoinOrder).\n"
                            + " Expected:\n" + _infoCoinOrder + "\n Found:\n" + _existingCoinOrder);
                }
                final HashMap<String, TableInfo.Column> _columnsCache = new HashMap<String, TableInfo.Column>(4);
                _columnsCache.put("_cache_key", new TableInfo.Column("_cache_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCache.put("_cache_content", new TableInfo.Column("_cache_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCache.put("_cache_time", new TableInfo.Column("_cache_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCache.put("_cache_limit", new TableInfo.Column("_cache_limit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoCache = new TableInfo("cache", _columnsCache, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingCache = TableInfo.read(db, "cache");
                if (!_infoCache.equals(_existingCache)) {
                    return new RoomOpenHelper.ValidationResult(false, "cache(com.alnoren.quizgame.model.BonusRecord).\n"
                            + " Expected:\n" + _infoCache + "\n Found:\n" + _existingCache);
                }
                final HashMap<String, TableInfo.Column> _columnsStep = new HashMap<String, TableInfo.Column>(2);
                _columnsStep.put("_date_time", new TableInfo.Column("_date_time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStep.put("_step_count", new TableInfo.Column("_step_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoStep = new TableInfo("step", _columnsStep, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingStep = TableInfo.read(db, "step");
                if (!_infoStep.equals(_existingStep)) {
                    return new RoomOpenHelper.ValidationResult(false, "step(com.alnoren.quizgame.function.step.model.StepChangeEvent).\n"
                            + " Expected:\n" + _infoStep + "\n Found:\n" + _existingStep);
                }
                // _task_id comes fifth in the create statement, but HashMap order plays no part in
                // the comparison; only each column's own fields do.
                final HashMap<String, TableInfo.Column> _columnsLotteryLevel = new HashMap<String, TableInfo.Column>(6);
                _columnsLotteryLevel.put("_create_time", new TableInfo.Column("_create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLotteryLevel.put("_active_time", new TableInfo.Column("_active_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLotteryLevel.put("_consume_time", new TableInfo.Column("_consume_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLotteryLevel.put("_coin", new TableInfo.Column("_coin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // notNull true and primary key position 1 match INTEGER PRIMARY KEY AUTOINCREMENT
                // NOT NULL.
                _columnsLotteryLevel.put("_task_id", new TableInfo.Column("_task_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLotteryLevel.put("_count", new TableInfo.Column("_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoLotteryLevel = new TableInfo("lottery_level", _columnsLotteryLevel, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingLotteryLevel = TableInfo.read(db, "lottery_level");
                if (!_infoLotteryLevel.equals(_existingLotteryLevel)) {
                    return new RoomOpenHelper.ValidationResult(false, "lottery_level(com.alnoren.quizgame.function.lottery.LotteryRecord).\n"
                            + " Expected:\n" + _infoLotteryLevel + "\n Found:\n" + _existingLotteryLevel);
                }
                // All five tables match, so Room accepts the opened or migrated database.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "f9d23637e63006a6b884fd7daa89d5e2", "f9d23637e63006a6b884fd7daa89d5e2");
        // The helper gets the database name and this callback, and config.sqliteOpenHelperFactory
        // picks the SQLite implementation; a null name gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty; a write to any of
        // the five listed tables notifies observers of queries that read it.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user", "coin_order", "cache", "step", "lottery_level");
    }

    @Override
    public void clearAllTables() {
        // Throws IllegalStateException when called on the main thread, unless the database was
        // built to allow main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes commit together; if one throws, setTransactionSuccessful is skipped
            // and endTransaction rolls every delete back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `user`");
            _db.execSQL("DELETE FROM `coin_order`");
            _db.execSQL("DELETE FROM `cache`");
            _db.execSQL("DELETE FROM `step`");
            _db.execSQL("DELETE FROM `lottery_level`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves the deletions into the main
            // file; the cursor is closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when this call is nested in
            // an outer one; otherwise it shrinks the file after the deletes.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // None of the six DAOs declares a type converter, so every list is empty and Room has
        // nothing to check.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(UserDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(CoinRecordDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(BonusDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(StepRecordDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(LotteryLevelDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(RecordDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs and no auto-migrations, so any move between schema versions uses
        // only the migrations given to the Room builder.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(
            @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    /**
     * Double-checked locking: the fast path returns the built DAO without taking the lock, and the
     * recheck inside the lock keeps two threads from each building a UserDao_Impl.
     */
    @Override
    public UserDao getUserDao() {
        if (_userDao != null) {
            return _userDao;
        }
        synchronized (this) {
            if (_userDao == null) {
                _userDao = new UserDao_Impl(this);
            }
            return _userDao;
        }
    }

    /**
     * The same pattern: built once with this database, then every call returns the same
     * CoinRecordDao_Impl.
     */
    @Override
    public CoinRecordDao getCoinRecordDao() {
        if (_coinRecordDao != null) {
            return _coinRecordDao;
        }
        synchronized (this) {
            if (_coinRecordDao == null) {
                _coinRecordDao = new CoinRecordDao_Impl(this);
            }
            return _coinRecordDao;
        }
    }

    /**
     * The same pattern: built once with this database, then every call returns the same
     * BonusDao_Impl.
     */
    @Override
    public BonusDao getBonusDao() {
        if (_bonusDao != null) {
            return _bonusDao;
        }
        synchronized (this) {
            if (_bonusDao == null) {
                _bonusDao = new BonusDao_Impl(this);
            }
            return _bonusDao;
        }
    }

    /**
     * The same pattern: built once with this database, then every call returns the same
     * StepRecordDao_Impl.
     */
    @Override
    public StepRecordDao getStepRecordDao() {
        if (_stepRecordDao != null) {
            return _stepRecordDao;
        }
        synchronized (this) {
            if (_stepRecordDao == null) {
                _stepRecordDao = new StepRecordDao_Impl(this);
            }
            return _stepRecordDao;
        }
    }

    /**
     * The same pattern: built once with this database, then every call returns the same
     * LotteryLevelDao_Impl.
     */
    @Override
    public LotteryLevelDao getLotteryLevelDao() {
        if (_lotteryLevelDao != null) {
            return _lotteryLevelDao;
        }
        synchronized (this) {
            if (_lotteryLevelDao == null) {
                _lotteryLevelDao = new LotteryLevelDao_Impl(this);
            }
            return _lotteryLevelDao;
        }
    }

    @Override
    public RecordDao getRecordDao() {
        if (_recordDao == null) {
            _recordDao = new RecordDao() {
            };
        }
        return _recordDao;
    }
}
