/*
 * Gives suspending Room access to the lottery_level table, so callers must run it from a
 * coroutine. insert overwrites a record with the same primary key, and getAllLevels returns every
 * row, or an empty list when there are none.
 */
package com.alnoren.quizgame.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.alnoren.quizgame.function.lottery.LotteryRecord

@Dao
interface LotteryLevelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(info: LotteryRecord)

    @Update
    suspend fun update(info: LotteryRecord)

    @Query("Select * from lottery_level")
    suspend fun getAllLevels(): List<LotteryRecord>
}
