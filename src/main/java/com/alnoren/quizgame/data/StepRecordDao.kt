package com.alnoren.quizgame.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.function.step.model.StepChangeEvent

@Dao
interface StepRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(info: StepChangeEvent)

    @Update
    fun update(info: StepChangeEvent)

    /**
     * Called with no argument, this matches the row stamped with the cached start of today; null
     * while that day has no row.
     */
    @Query("Select * from step where _date_time = :time")
    fun getRecordToday(time: Long = updateCacheTodayStart()): StepChangeEvent?

    @Query("Select * from step")
    fun getAllRecords(): List<StepChangeEvent>

    companion object {
        // 0 means not computed yet.
        private var currentTodayStart: Long = 0

        // Recomputes the cached start of today once a full day (in ms) has passed
        private fun updateCacheTodayStart(): Long {
            val curTime = ServerTime.helper.getServerTimeMillis()
            // Refreshes when unset or once 86400000 ms (24 h) have passed since the cached start.
            // For example, a start cached at 00:00 is recomputed from 00:00 next day.
            return if (currentTodayStart <= 0 || (curTime - currentTodayStart >= 86400000L)) {
                currentTodayStart = ServerTime.helper.getStartOfDay(curTime)
                currentTodayStart
            } else {
                currentTodayStart
            }
        }
    }
}
