package com.alnoren.quizgame.function.coin.order

/**
 * # 功能
 * 币变动记录
 */
class CoinOrder {

    /**
     * Only optType, coinCode, optCoin and desc are sent on creation.
     */
    var createTime: Long = 0
    var orderNo: String? = null
    var optType: Int = 0
    var coinCode: String? = null
    var optCoin: Int = 0
    var desc: String? = null
    var userId: String? = null
}
