/*
 * Room entity of one cached entry per key. content may be null, and time and limit are stored as
 * given, with nothing here reading them.
 */
package com.alnoren.quizgame.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A cached content row (table `cache`), read and written by BonusDao_Impl. */
@Entity(tableName = "cache")
class BonusRecord {
    @PrimaryKey
    @ColumnInfo(name = "_cache_key")
    var key: String = ""

    @ColumnInfo(name = "_cache_content")
    var content: String? = null

    @ColumnInfo(name = "_cache_time")
    var time: Long = 0

    @ColumnInfo(name = "_cache_limit")
    var limit: Long = 0
}
