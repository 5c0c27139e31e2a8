/*
 * Room row of one day's steps. StepHelper keys it by the server day's start, so a day has one row
 * whose stepCount it keeps adding to.
 */
package com.alnoren.quizgame.function.step.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One day's step count (table `step`), keyed by the start of that day. */
@Entity(tableName = "step")
class StepChangeEvent {
    @PrimaryKey
    @ColumnInfo(name = "_date_time")
    var dateTime: Long = 0

    @ColumnInfo(name = "_step_count")
    var stepCount: Long = 0
}
