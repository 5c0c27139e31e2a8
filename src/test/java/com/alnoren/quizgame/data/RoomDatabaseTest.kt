/*
 * Exercises the Room DAOs against a real database file. Steps, users, lottery records, coin orders
 * and cache rows are inserted, updated, queried and deleted. A version 7 file built by hand is
 * then opened to check that its rows survive the upgrade. The singleton is cleared and the file
 * deleted before each test, and closed and cleared after, so each test opens its own new database.
 * All DAO calls go through io, off the test thread.
 */
package com.alnoren.quizgame.data

import android.database.sqlite.SQLiteDatabase
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.function.coin.order.CoinOrder
import com.alnoren.quizgame.function.lottery.LotteryRecord
import com.alnoren.quizgame.function.step.model.StepChangeEvent
import com.alnoren.quizgame.function.user.model.UserInfo
import com.alnoren.quizgame.model.BonusRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RoomDatabaseTest {
    private val context get() = RuntimeEnvironment.getApplication()

    // AppDatabase keeps one instance per process; each test starts from a new quiz_db file.
    private fun resetInstance() {
        // Sets the private static instance field to null by reflection, so the next access to
        // AppDatabase.database has to open the database again.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The instance is cleared and the file deleted before any DAO call, so the first access in the
     * test opens an empty file.
     */
    @Before fun setUp() { resetInstance(); context.deleteDatabase("quiz_db") }

    /**
     * Closes before clearing, so the open handle is released before the next test deletes the
     * file.
     */
    @After fun tearDown() { AppDatabase.database!!.close(); resetInstance() }

    // Room refuses blocking queries on the main thread, which is the test thread here.
    private fun <T> io(block: suspend (AppDatabase) -> T): T = runBlocking(Dispatchers.IO) { block(AppDatabase.database!!) }

    @Test fun stepRecordsAndUsersReadBack() = io { db ->
        val today = ServerTime.helper.getStartOfDay(ServerTime.helper.getServerTimeMillis())
        val step = StepChangeEvent().apply { dateTime = today; stepCount = 1200 }
        db.stepRecordDao.insert(step)
        // The update on the same date key changes the count in place, leaving one row with 3000
        // steps.
        db.stepRecordDao.update(step.apply { stepCount = 3000 })
        assertEquals(3000L, db.stepRecordDao.getRecordToday()!!.stepCount)
        assertEquals(1, db.stepRecordDao.getAllRecords().size)

        db.userDao.insert(UserInfo().apply { phoneNumber = "13800000000"; userId = "u1"; loginType = "phone" })
        // A separate object with the same phone number; update matches on that key, so it
        // overwrites the login type of the stored row.
        db.userDao.update(UserInfo().apply { phoneNumber = "13800000000"; userId = "u1"; loginType = "wechat" })
        assertEquals("wechat", db.userDao.findByKey("13800000000")!!.loginType)
        assertNull(db.userDao.findByKey("other"))
    }

    @Test fun lotteryTicketIsStoredThenUpdated() = io { db ->
        val ticket = LotteryRecord().apply { prizeType = 3; amount = 10 }
        db.lotteryLevelDao.insert(ticket)
        assertEquals(listOf(10), db.lotteryLevelDao.getAllLevels().map { it.amount })
        db.lotteryLevelDao.update(ticket.apply { amount = 20; cashTime = 5L })
        val rows = db.lotteryLevelDao.getAllLevels()
        assertEquals(listOf(20 to 5L), rows.map { it.amount to it.cashTime })
    }

    @Test fun coinOrdersAreFoundByUserId() = io { db ->
        val dao = db.coinRecordDao
        val order = CoinOrder().apply { createTime = 1L; userId = "u1"; orderNo = "o1"; optCoin = 50 }
        dao.insert(order)
        // This order's orderNo equals the first order's user id. queryByKey("u1") still has to
        // return one row, which shows the query matches on user id, not order number.
        dao.insert(CoinOrder().apply { createTime = 2L; userId = "u2"; orderNo = "u1" })
        dao.update(order.apply { desc = "paid" })
        // single() fails if the update added a second row instead of changing the first.
        val mine = dao.queryByKey("u1").single()
        assertEquals(listOf("u1", "o1", "paid", 50), listOf(mine.userId, mine.orderNo, mine.desc, mine.optCoin))
        dao.delete(order)
        assertTrue(dao.queryByKey("u1").isEmpty())
    }

    @Test fun cacheRowIsReplacedAndDeletedByKey() = io { db ->
        val dao = db.bonusDao
        dao.insert(BonusRecord().apply { key = "k"; content = "a"; time = 1L; limit = 9L })
        // Same key with new content. The second insert replaces the first row rather than adding
        // one or failing, so only "b" with time 2 remains.
        dao.insert(BonusRecord().apply { key = "k"; content = "b"; time = 2L; limit = 9L })
        assertEquals(listOf("b" to 2L), dao.queryByKey("k").map { it.content to it.time })
        dao.deleteByKey("k")
        assertTrue(dao.queryByKey("k").isEmpty())
    }

    @Test fun upgradeFromVersion7KeepsRows() {
        // Built with plain SQLiteDatabase before Room touches the file, so Room finds an existing
        // database and must upgrade it.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("quiz_db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE `user` (`_phone_number` TEXT NOT NULL, `_user_id` TEXT NOT NULL, `_login_type` TEXT NOT NULL, PRIMARY KEY(`_phone_number`))")
            it.execSQL("CREATE TABLE `coin_order` (`_opt_time` INTEGER NOT NULL, `_order_id` TEXT, `_opt_type` INTEGER NOT NULL, `_coin_code` TEXT, `_opt_coin` INTEGER NOT NULL, `_desc` TEXT, `_user_id` TEXT, PRIMARY KEY(`_opt_time`))")
            it.execSQL("CREATE TABLE `cache` (`_cache_key` TEXT NOT NULL, `_cache_content` TEXT, `_cache_time` INTEGER NOT NULL, `_cache_limit` INTEGER NOT NULL, PRIMARY KEY(`_cache_key`))")
            it.execSQL("CREATE TABLE `step` (`_date_time` INTEGER NOT NULL, `_step_count` INTEGER NOT NULL, PRIMARY KEY(`_date_time`))")
            it.execSQL("INSERT INTO `user` VALUES ('138', 'u7', 'phone')")
            it.execSQL("INSERT INTO `coin_order` VALUES (7, 'o7', 1, 'gold', 70, 'old', 'u7')")
            it.execSQL("INSERT INTO `cache` VALUES ('k7', 'c7', 7, 7)")
            it.execSQL("INSERT INTO `step` VALUES (7, 700)")
            // The user_version of 7 marks the file as the old schema. None of the tables made here
            // is the lottery table, yet the lottery insert below must work after the upgrade.
            it.version = 7
        }
        io { db ->
            assertEquals("u7", db.userDao.findByKey("138")!!.userId)
            assertEquals("o7", db.coinRecordDao.queryByKey("u7").single().orderNo)
            assertEquals("c7", db.bonusDao.queryByKey("k7").single().content)
            // The step row was stored with date 7, so it is read by passing 7 as the day rather
            // than today.
            assertEquals(700L, db.stepRecordDao.getRecordToday(7L)!!.stepCount)
            db.lotteryLevelDao.insert(LotteryRecord().apply { prizeType = 1 })
            assertEquals(1, db.lotteryLevelDao.getAllLevels().size)
        }
    }
}
