/*
 * Reads, clears and writes bonus rows keyed by phone number. insert takes any number of records
 * and overwrites any row whose primary key already exists.
 */
package com.alnoren.quizgame.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.alnoren.quizgame.model.BonusRecord

@Dao
interface BonusDao {
    @Query("SELECT * FROM bonus WHERE _phone_number = :phonenumber")
    fun queryByKey(phonenumber: String): List<BonusRecord>

    @Query("DELETE FROM bonus WHERE _phone_number = :phonenumber")
    fun deleteByKey(phonenumber: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg records: BonusRecord)
}
