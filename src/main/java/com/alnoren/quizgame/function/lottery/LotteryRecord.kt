package com.alnoren.quizgame.function.lottery

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.alnoren.quizgame.utils.TimeUtil

/**
 * createTime is stamped at construction. The other times stay 0 until set.
 */
@Entity(tableName = "lottery_level")
class LotteryRecord {
    @ColumnInfo(name = "_create_time")
    var createTime = TimeUtil.currentTime()
    @ColumnInfo(name = "_active_time")
    var cashTime = 0L
    @ColumnInfo(name = "_consume_time")
    var withdrawTime = 0L
    @ColumnInfo(name = "_coin")
    var amount = 0
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_task_id")
    var prizeType: Int = 0
    @ColumnInfo(name = "_count")
    var prizeIndex: Int = 0
}
