package com.alnoren.quizgame.data

import androidx.room.Dao

/** Listed by AppDatabase; no queries are called on it. */
@Dao
interface RecordDao
