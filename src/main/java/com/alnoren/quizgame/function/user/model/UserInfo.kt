package com.alnoren.quizgame.function.user.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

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
}
