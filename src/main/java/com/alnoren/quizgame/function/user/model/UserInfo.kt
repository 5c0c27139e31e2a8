/*
 * Room entity of a user; UserViewModel fills only userId and loginType. coinInfoLiveData is not a
 * column, so a row read back from the table starts with no balance until something sets it.
 */
package com.alnoren.quizgame.function.user.model

import androidx.lifecycle.MutableLiveData
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.alnoren.quizgame.net.bean.CoinInfo

/** The signed-in user (table `user`), keyed by phone number. */
@Entity(tableName = "user")
class UserInfo {
    @PrimaryKey
    @ColumnInfo(name = "_phone_number")
    var phoneNumber: String = ""

    @ColumnInfo(name = "_user_id")
    var userId: String = ""

    @ColumnInfo(name = "_login_type")
    var loginType: String = ""

    /** The coin balance the server last reported (not stored). */
    @Ignore
    val coinInfoLiveData = MutableLiveData<CoinInfo>()
}
