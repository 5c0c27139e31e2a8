/*
 * Gives Room access to the _coin_record table. It lists a phone's coin orders and inserts, updates
 * or deletes single CoinOrder rows. insert replaces a row with a clashing key, while update and
 * delete match rows by primary key.
 */
package com.alnoren.quizgame.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.alnoren.quizgame.function.coin.order.CoinOrder

@Dao
interface CoinRecordDao {
    @Query("SELECT *  FROM _coin_record WHERE _phone = :key")
    fun queryByKey(key: String): List<CoinOrder>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(info: CoinOrder)

    @Update
    fun update(info: CoinOrder)

    @Delete
    fun delete(info: CoinOrder)
}
