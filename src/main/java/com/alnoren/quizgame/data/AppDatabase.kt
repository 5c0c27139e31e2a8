/*
 * Holds the app's single Room database, file quiz_db at schema version 8, and hands out its DAOs.
 * The first read of database builds it from the app context under a lock, and later reads return
 * the cached instance. The 6 to 7 upgrade adds a column to task through addColumn, which first
 * probes with columnExists. The 7 to 8 upgrade creates the lottery_level table. Each migration
 * runs inside its own transaction.
 */
package com.alnoren.quizgame.data

import android.content.Context
import android.database.Cursor
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.function.coin.order.CoinOrder
import com.alnoren.quizgame.function.lottery.LotteryRecord
import com.alnoren.quizgame.function.step.model.StepChangeEvent
import com.alnoren.quizgame.function.user.model.UserInfo
import com.alnoren.quizgame.model.BonusRecord

/**
 * Raising version means registering a Migration in buildDatabase that ends at the new number,
 * since Room looks for a migration path when it opens an older file.
 */
@Database(entities = [UserInfo::class, CoinOrder::class, BonusRecord::class, StepChangeEvent::class, LotteryRecord::class], version = 8, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract val userDao: UserDao
    abstract val coinRecordDao: CoinRecordDao
    abstract val bonusDao: BonusDao
    abstract val stepRecordDao: StepRecordDao
    abstract val lotteryLevelDao: LotteryLevelDao
    abstract val recordDao: RecordDao

    companion object {
        @Volatile private var instance: AppDatabase? = null

        /**
         * The getter is double-checked. The volatile read skips the lock once the instance is
         * built, and the second check inside synchronized stops two threads from each building
         * one. Although the type is nullable, the getter yields the built instance.
         */
        val database: AppDatabase?
            get() = instance ?: synchronized(this) {
                instance ?: buildDatabase(QuizAppState.getContext()).also { instance = it }
            }

        private fun buildDatabase(context: Context): AppDatabase {


            return Room.databaseBuilder(
                context,
                AppDatabase::class.java, "quiz_db"
            ).addCallback(object : Callback() {
                // Room calls this only when the database file is first created, not when an
                // existing file is opened or migrated.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)
                    Logger.warn("Test","db is created")
                }
            }).addMigrations(migration6To7)
                .addMigrations(migration7To8)
                .build()

        }

        /**
         * Returns true when selecting the column succeeds and the cursor reports it. SQLite raises
         * an error for an unknown column or table; that error is caught and logged, so the result
         * stays false.
         */
        private fun columnExists(
            db: SupportSQLiteDatabase,
            table: String,
            column: String
        ): Boolean {
            var result = false
            var cursor: Cursor? = null
            try {
                cursor = db.query("select $column from $table")
                cursor?.let {
                    result = it.getColumnIndex(column) >= 0
                }
            } catch (e: Exception) {
                Logger.warn("DatabaseHelper", "isExistColumnInTable has exception")
            } finally {
                cursor?.close()
            }
            return result
        }

        /**
         * TEXT defaults are wrapped in single quotes, and other types use the value as written.
         * For example, task, _allBonus, INTEGER, "0" runs ALTER TABLE task ADD _allBonus INTEGER
         * NOT NULL DEFAULT 0. A null default adds a nullable column with no default clause.
         */
        private fun addColumn(
            db: SupportSQLiteDatabase,
            table: String,
            columnName: String,
            type: String,
            defaultValue: String?
        ) {
            // Skipping a column that is already there lets the migration run again without a
            // duplicate-column error.
            if (!columnExists(db, table, columnName)) {
                val def = if (defaultValue != null && type == "TEXT") {
                    "'$defaultValue'"
                } else {
                    defaultValue
                }
                db.execSQL(
                    "ALTER TABLE $table ADD $columnName $type ${def?.let {
                        "NOT NULL DEFAULT $it"
                    } ?: ""}"
                )
            }
        }

        private val migration6To7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.beginTransaction()

                    addColumn(db, "task", "_allBonus", "INTEGER", "0")

                    db.setTransactionSuccessful()
                } catch (e: Exception) {
                    // If any step throws, the exception is printed and setTransactionSuccessful is
                    // skipped, so endTransaction rolls the changes back. migrate itself still
                    // returns normally.
                    e.printStackTrace()
                } finally {
                    db.endTransaction()
                }
            }
        }
        private val migration7To8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.beginTransaction()

                    // IF NOT EXISTS lets this statement succeed when the table is already present.
                    // Room then checks the table against the entity mapped to lottery_level, so
                    // the column list has to match that entity.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `lottery_level` (`_task_id` INTEGER NOT NULL, `_count` INTEGER NOT NULL, `_create_time` INTEGER NOT NULL, `_active_time` INTEGER NOT NULL, `_consume_time` INTEGER NOT NULL, `_coin` INTEGER NOT NULL, PRIMARY KEY(`_task_id`))")


                    db.setTransactionSuccessful()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    db.endTransaction()
                }
            }
        }
    }
}
