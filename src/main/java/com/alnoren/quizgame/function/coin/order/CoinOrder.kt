/*
 * Room entity for the coin_order table, holding one row per coin change with its type, coin code,
 * amount, description, order number and user.
 */
package com.alnoren.quizgame.function.coin.order

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * # 功能
 * 币变动记录
 */
@Entity(tableName = "coin_order")
class CoinOrder {

    /**
     * The creation time is the key, so two orders with the same timestamp share one key.
     */
    @PrimaryKey
    @ColumnInfo(name = "_opt_time")
    var createTime: Long = 0
    @ColumnInfo(name = "_order_id")
    var orderNo: String? = null
    @ColumnInfo(name = "_opt_type")
    var optType: Int = 0
    @ColumnInfo(name = "_coin_code")
    var coinCode: String? = null
    @ColumnInfo(name = "_opt_coin")
    var optCoin: Int = 0
    @ColumnInfo(name = "_desc")
    var desc: String? = null
    @ColumnInfo(name = "_user_id")
    var userId: String? = null
}
