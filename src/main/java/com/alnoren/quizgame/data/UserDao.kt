/*
 * Looks up one user by phone number, returning null when no row matches, and writes UserInfo rows.
 * insert replaces a row with the same key, while update changes only a row that already exists.
 */
package com.alnoren.quizgame.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.alnoren.quizgame.function.user.model.UserInfo

@Dao
interface UserDao {
    @Query("SELECT *  FROM user WHERE _phone_number = :key")
    fun findByKey(key: String): UserInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(info: UserInfo)

    @Update
    fun update(info: UserInfo)
}
